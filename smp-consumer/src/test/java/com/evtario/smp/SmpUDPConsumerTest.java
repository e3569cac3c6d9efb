/*
 * Starts one consumer for the whole class, on SettingsClient's port and buffer size, after
 * clearing the tables. Each test sends through LogClient and polls the tables until its rows
 * appear. The tests share both the tables and the consumer, so they check only rows they can tell
 * apart by session id or event.
 */
package com.evtario.smp;

import static org.junit.Assert.assertEquals;

import com.evtario.AlertsModule.util.SettingsClient;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The consumer as the service starts it, on port 4491, fed by LogClient through Alerts.
 */
public class SmpUDPConsumerTest {

	private final LogClient client = LogClient.instance();

	@BeforeClass
	public static void start() throws Exception {
		Tables.clear();
		new SmpUDPConsumer(new SettingsClient(), SettingsClient.smpRcvBufferSize);
	}

	@Test
	public void sessionMessagesBecomeRowsKeyedBySession() throws Exception {
		client.LogAssetPlay("keyed-a", "asset1", "stream1", 120);
		client.LogStreamSetupDuration("keyed-a", "100", "200");
		client.LogAssetPlayFailed("keyed-a");
		client.LogSessionGWCallingAttach("keyed-b");
		// keyed-a is sent first, so it gets the lower session key and keyed-b gets the next one.
		// Ordering by session_key makes the row order fixed.
		List<String> events = Tables.await("SELECT session_key, event_code, end_time FROM smp_session_event ORDER BY session_key", 2);
		long key = Tables.key(events.get(0));
		// The attach event carries only a start time, so keyed-b's end_time reads back as the
		// string "null".
		assertEquals(Arrays.asList(key + "|41|200", (key + 1) + "|21|null"), events);
		assertEquals(Arrays.asList(key + "|39|keyed-a|asset1|stream1|120"),
				Tables.rows("SELECT session_key, event_code, dsmcc_session_id, asset_id, stream_id, duration FROM smp_session_history"));
		// The filter on error_date requires that the failure row has a date.
		assertEquals(Arrays.asList(key + "|42"),
				Tables.rows("SELECT session_key, event_code FROM smp_session_error WHERE error_date IS NOT NULL"));
	}

	@Test
	public void counterMessageBecomesCounterRow() throws Exception {
		client.logEventCounter(Timestamp.valueOf("2026-03-04 05:06:07"), 777, 5L);
		assertEquals(Arrays.asList("777|2026030405|5"),
				Tables.await("SELECT event, time_key, event_count FROM smp_event_counter WHERE event = '777'", 1));
	}

	/**
	 * Counts the rows of all three session tables, so any session row written by the test changes
	 * the total.
	 */
	private static int sessionRows() throws Exception {
		return Tables.rows("SELECT session_key FROM smp_session_history UNION ALL SELECT session_key FROM smp_session_event"
				+ " UNION ALL SELECT session_key FROM smp_session_error").size();
	}

	@Test
	public void unknownTypeAndMissingSessionIdWriteNothing() throws Exception {
		int before = sessionRows();
		// Type 7 is neither history, event nor error, so no table should receive it.
		SmpEvent unknown = new SmpEvent(7);
		unknown.addEventCode(1);
		unknown.addTransactionID("Session_ID", "skipped");
		UDPLogger.instance().logSMPEvent(unknown);
		// This history event has no Session_ID, so it cannot be keyed and should write nothing.
		SmpEvent noSession = new SmpEvent(SmpEvent.SESSION_HISTORY);
		noSession.addEventCode(39);
		noSession.addOperand("Asset_ID", "skipped");
		UDPLogger.instance().logSMPEvent(noSession);
		// The consumer goes on with the next message.
		client.logEventCounter(new Timestamp(System.currentTimeMillis()), 778, 1L);
		assertEquals(1, Tables.await("SELECT event FROM smp_event_counter WHERE event = '778'", 1).size());
		assertEquals(before, sessionRows());
		// Holds only because the tables were cleared before this class's consumer started.
		assertEquals(Collections.emptyList(), Tables.rows("SELECT event FROM smp_event_counter WHERE event NOT IN ('777', '778')"));
	}
}
