/*
 * After the tables are cleared, SmpUDPConsumer.main must leave exactly one counter row: event 101,
 * time key 2005012, count 1.
 */
package com.evtario.smp;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class SmpUDPConsumerMainTest {

	@Test
	public void mainSampleBecomesCounterRow() throws Exception {
		Tables.clear();
		SmpUDPConsumer.main(new String[0]);
		assertEquals(Arrays.asList("101|2005012|1"), Tables.rows("SELECT event, time_key, event_count FROM smp_event_counter"));
	}
}
