/*
 * Checks that UDPLogger keeps an event it could not send while the host Alerts did not resolve,
 * and delivers it once Alerts does. Setting the negative lookup cache to zero makes the second
 * send look the name up again.
 */
package com.evtario.smp;

import static org.junit.Assert.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Security;

import org.junit.Test;

/**
 * Runs in its own JVM, so that Alerts is first looked up while the hosts file lacks it.
 */
public class UDPLoggerTest {

	static {
		// A failed look-up is otherwise remembered for ten seconds.
		Security.setProperty("networkaddress.cache.negative.ttl", "0");
	}

	@Test
	public void eventsWaitUntilAlertsResolves() throws Exception {
		// The JDK resolver reads host names from the file named by jdk.net.hosts.file, so
		// rewriting that file changes what Alerts resolves to.
		Path hosts = Paths.get(System.getProperty("jdk.net.hosts.file"));
		byte[] known = Files.readAllBytes(hosts);
		UDPLogger logger = new UDPLogger();
		String first = "{ 1 EVENT{21} TRANS{Session_ID=u1} }{ }";
		String second = "{ 1 EVENT{22} TRANS{Session_ID=u1} }{ }";
		try (DatagramSocket alerts = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 4491))) {
			alerts.setSoTimeout(5000);
			try {
				// Without an Alerts line, the first send cannot resolve its target. The finally
				// block restores the file even if that send throws.
				Files.write(hosts, "127.0.0.1 localhost\n".getBytes());
				logger.logSMPEvent(new SmpEvent(first));
			} finally {
				Files.write(hosts, known);
			}
			logger.logSMPEvent(new SmpEvent(second));
			// Both events must arrive, the first before the second, so the first was held back
			// rather than dropped.
			for (String sent : new String[] { first, second }) {
				DatagramPacket packet = new DatagramPacket(new byte[65535], 65535);
				alerts.receive(packet);
				assertEquals(sent, new String(packet.getData(), 0, packet.getLength()));
			}
		}
	}
}
