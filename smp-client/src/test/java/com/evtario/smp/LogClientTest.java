/*
 * Tests LogClient against a UDP socket bound on the loopback address at port 4491, which stands in
 * for Alerts. Each call to LogClient is matched with one receive(), and expect() checks the
 * datagram's type, its event code and its text fragments. It then checks that SmpEvent.toSMPString
 * rebuilds the text exactly. All tests share this one socket, so a test that left a datagram
 * unread would hand it to the next receive(), in this test or in a later one.
 */
package com.evtario.smp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evtario.LogModule.N2BB_LogClient;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sends through LogClient and UDPLogger to the host Alerts (this machine in tests, through the
 * hosts file) and reads the datagrams on port 4491.
 */
public class LogClientTest {

	private static DatagramSocket alerts;
	private final LogClient client = LogClient.instance();

	@BeforeClass
	public static void bind() throws Exception {
		alerts = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 4491));
		// A lost datagram then ends the test with a SocketTimeoutException after five seconds
		// rather than blocking forever.
		alerts.setSoTimeout(5000);
	}

	@AfterClass
	public static void close() {
		alerts.close();
	}

	private static String receive() throws Exception {
		// 65535 bytes holds any UDP payload, so no datagram is cut short.
		DatagramPacket packet = new DatagramPacket(new byte[65535], 65535);
		alerts.receive(packet);
		// Only getLength() bytes are the datagram; the rest of the 65535-byte buffer is unused.
		return new String(packet.getData(), 0, packet.getLength());
	}

	/** Receives one datagram and checks that SmpEvent parses it back to the same event. */
	private static String expect(int type, int eventCode, String... fields) throws Exception {
		String raw = receive();
		SmpEvent parsed = new SmpEvent(raw);
		assertEquals(raw, type, parsed.type);
		assertEquals(raw, eventCode, parsed.getEventCode());
		for (String field : fields) {
			assertTrue(raw + " lacks " + field, raw.contains(field));
		}
		// The round trip shows that nothing in the event is lost or reordered between LogClient's
		// formatting and SmpEvent's parsing.
		assertEquals(raw, parsed.toSMPString());
		return raw;
	}

	@Test
	public void sessionHistoryEventsReachAlerts() throws Exception {
		client.LogAssetPlay("h1", "asset1");
		expect(0, 39, "TRANS{Session_ID=h1}", "OP{Asset_ID=asset1}");
		client.LogAssetPlay("h1", "asset1", "stream1", 120);
		expect(0, 39, "OP{Asset_ID=asset1;Stream_ID=stream1}", "DUR{120}");
		client.LogStreamId("h1", "stream1");
		expect(0, 39, "OP{Stream_ID=stream1}", "DD{Session_Start_Time=");
		client.LogSessionCAID("h1", "ca1");
		expect(0, 39, "OP{CA_ID=ca1}");
	}

	@Test
	public void sessionEventsReachAlerts() throws Exception {
		client.LogStreamSetupDuration("e1", "100", "200");
		expect(1, 41, "TRANS{Session_ID=e1}", "DD{Session_Start_Time=100;End_Time=200}");
		client.LogSessionGWCallingAttach("e1");
		expect(1, 21, "DD{Session_Start_Time=");
		client.LogSessionGWSSRI("e1");
		expect(1, 22, "DD{End_Time=");
		client.LogSessionGWSSSI("e1", "group1", "gw1", "svc1", "offer1", "mac1");
		String event = expect(1, 13, "DD{Service_Group=group1;SvcGW_ID=gw1;Service_ID=svc1;Offering=offer1;", "OP{Terminal_ID=mac1}");
		// LogSessionGWSSSI sends two datagrams: the type 1 event, then a type 0 copy with the same
		// body. Swapping the leading "{ 1 " for "{ 0 " turns the first into the second.
		assertEquals(event.replaceFirst("\\{ 1 ", "{ 0 "), expect(0, 13));
		client.LogSessionGWSSRR("e1");
		event = expect(1, 20, "DD{End_Time=");
		assertEquals(event.replaceFirst("\\{ 1 ", "{ 0 "), expect(0, 20));
	}

	@Test
	public void sessionErrorsReachAlerts() throws Exception {
		client.LogAssetPlayFailed("r1");
		expect(2, 42, "TRANS{Session_ID=r1}", "DD{Session_Start_Time=");
		client.LogStreamFailure("r1");
		expect(2, 43);
		client.LogSessionGWSSSIDropped("r1");
		expect(2, 23);
		client.LogSessionGWServiceGatewayOutOfservice("r1");
		expect(2, 24);
		client.LogSessionGWServiceGatewayNonexistent("r1");
		expect(2, 25);
		client.LogSessionGWServiceGatewayNotRegistered("r1");
		expect(2, 26);
		client.LogSessionGWSSSIInternalError("r1");
		expect(2, 32);
	}

	/**
	 * Counter messages are space-separated key=value pairs. A pair without '=' would throw
	 * ArrayIndexOutOfBoundsException here.
	 */
	private static Map<String,String> pairs(String raw) {
		Map<String,String> pairs = new HashMap<String,String>();
		for (String pair : raw.split(" ")) {
			pairs.put(pair.split("=")[0], pair.split("=")[1]);
		}
		return pairs;
	}

	@Test
	public void eventCounterIsKeyedByHour() throws Exception {
		// TIMEKEY keeps the timestamp's digits only down to the hour, so the 06:07 minutes and
		// seconds do not appear in 2026030405.
		Timestamp ts = Timestamp.valueOf("2026-03-04 05:06:07");
		client.logEventCounter(ts, 101, 7L);
		Map<String,String> pairs = pairs(receive());
		assertEquals("100", pairs.get("TYPE"));
		assertEquals("101", pairs.get("EVENT"));
		assertEquals("2026030405", pairs.get("TIMEKEY"));
		assertEquals("7", pairs.get("COUNT"));
		assertEquals(4, pairs.size());
	}

	@Test
	public void logStreamSendsIdSetupOrFailure() throws Exception {
		// Replacing the N2BB_LogClient singleton sends LogStream's trace lines to
		// LogStreamTest.log, which the test reads afterwards.
		N2BB_LogClient.instance("LogStreamTest", 1024*1024);
		client.LogStream("l1", "stream1", "100", "200");
		expect(0, 39, "OP{Stream_ID=stream1}");
		expect(1, 41, "DD{Session_Start_Time=100;End_Time=200}");
		// With no stream id, only the failure event 43 is expected, and neither the type 0 nor the
		// type 1 event.
		client.LogStream("l1", null, null, null);
		expect(2, 43, "TRANS{Session_ID=l1}");
		String lines = new String(Files.readAllBytes(Paths.get("LogStreamTest.log")));
		// The line follows N2BB_LogClient's four-argument form: the level (9), then class.method,
		// then the text.
		assertTrue(lines, lines.contains("9 com.evtario.smp.LogClient.LogStream Entering logStream 100 200"));
		assertTrue(lines, lines.contains("9 com.evtario.smp.LogClient.LogStream Exiting logStream"));
	}

	@Test
	public void mainsRunToTheirEnd() throws Exception {
		SmpEvent.main(new String[0]);
		LogClient.main(new String[0]);
		// The first datagram to arrive must be LogClient.main's counter with count 1; its session
		// events follow in the order 1, 0, 2.
		Map<String,String> counter = pairs(receive());
		assertEquals("101", counter.get("EVENT"));
		assertEquals("1", counter.get("COUNT"));
		expect(1, 20, "TRANS{Session_ID=01231212311}");
		expect(0, 20);
		expect(2, 23);
	}
}
