/*
 * Checks that the reaper removes an expired key only at a sweep, and leaves a key whose time lies
 * ahead.
 */
package com.evtario.smp;

import static org.junit.Assert.assertTrue;

import com.evtario.AlertsModule.util.SettingsClient;

import java.sql.Timestamp;

import org.junit.Test;

public class SessionKeyMapTest {

	@Test(timeout = 90000)
	public void reaperDropsExpiredKeyAtItsNextSweep() throws Exception {
		// Both are raised to the least, one minute, when the reaper starts.
		SettingsClient.smpReaperThreadInterval = 0;
		SettingsClient.smpCacheExpireTimeout = 0;
		SessionKeyMap map = new SessionKeyMap(new SettingsClient());
		long now = System.currentTimeMillis();
		map.putSessionKeyData("old", new SessionKey(1, new Timestamp(now - 60000)));
		map.putSessionKeyData("new", new SessionKey(2, new Timestamp(now + 600000)));
		// 50 seconds is less than the one-minute sweep interval, so "old" must still be present.
		// The loop then waits for the sweep, which must come within the test's 90 seconds.
		Thread.sleep(50000);
		assertTrue("dropped before the first sweep", map.containsKey("old"));
		while (map.containsKey("old")) {
			Thread.sleep(100);
		}
		assertTrue(map.containsKey("new"));
	}
}
