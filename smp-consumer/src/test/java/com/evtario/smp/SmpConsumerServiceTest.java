/*
 * Runs SmpConsumerService.main on a daemon thread, sends LogClient.main's messages, and checks
 * that they land in the tables. All rows from one session carry the same session key.
 */
package com.evtario.smp;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * End to end: the service as its main starts it, and what LogClient.main sends to Alerts.
 */
public class SmpConsumerServiceTest {

	@Test(timeout = 60000)
	public void whatLogClientMainSendsLandsInTheTables() throws Exception {
		Tables.clear();
		Thread service = new Thread(() -> {
			try {
				SmpConsumerService.main(new String[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		service.setDaemon(true);
		service.start();
		// main waits once the consumer is serving.
		while (service.getState() != Thread.State.WAITING) {
			Thread.sleep(50);
		}
		LogClient.main(new String[0]);
		List<String> errors = Tables.await("SELECT session_key, event_code FROM smp_session_error", 1);
		// The error row's key is taken as the session's key. The event and history rows must carry
		// that same key.
		long key = Tables.key(errors.get(0));
		assertEquals(Arrays.asList(key + "|23"), errors);
		assertEquals(Arrays.asList(key + "|20"), Tables.rows("SELECT session_key, event_code FROM smp_session_event"));
		assertEquals(Arrays.asList(key + "|20|01231212311"),
				Tables.rows("SELECT session_key, event_code, dsmcc_session_id FROM smp_session_history"));
		assertEquals(Arrays.asList("101|1"), Tables.rows("SELECT event, event_count FROM smp_event_counter"));
	}
}
