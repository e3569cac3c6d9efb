/*
 * Starts a UDPListener on a free port and sends it two valid SMP events, then a counter message.
 * The listener must stay alive through the events and its thread must end on the counter message.
 */
package com.evtario.smp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;

public class UDPListenerTest {

	private static void send(DatagramSocket socket, int port, String text) throws Exception {
		byte[] b = text.getBytes();
		socket.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), port));
	}

	@Test(timeout = 30000)
	public void parsesEachDatagramUntilOneIsNoSmpEvent() throws Exception {
		int port;
		// Binding to port 0 picks a free port, and closing the socket releases it for the
		// listener.
		try (DatagramSocket free = new DatagramSocket(0)) {
			port = free.getLocalPort();
		}
		UDPListener listener = new UDPListener("127.0.0.1", port, 65536);
		listener.start();
		try (DatagramSocket socket = new DatagramSocket()) {
			SmpEvent event = new SmpEvent(SmpEvent.SESSION_EVENT);
			event.addEventCode(41);
			event.addTransactionID("Session_ID", "listened");
			event.addDataDescriptor("End_Time", "200");
			send(socket, port, event.toSMPString());
			send(socket, port, "{ 0 EVENT{39} TRANS{Session_ID=listened} }{ OP{Asset_ID=asset1} }");
			// The pause gives the listener time to parse both events. A thread that had died on
			// either of them would fail the isAlive check.
			Thread.sleep(1000);
			assertTrue(listener.isAlive());
			// A counter message has no "}{", so SmpEvent throws and the thread ends.
			send(socket, port, "TYPE=100 EVENT=101 COUNT=1 TIMEKEY=2005012");
			// The join waits up to ten seconds for the thread to end, within the test's
			// thirty-second limit.
			listener.join(10000);
			assertFalse(listener.isAlive());
		}
	}
}
