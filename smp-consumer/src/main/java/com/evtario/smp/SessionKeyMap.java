/*
 * Keeps a process-wide map from session id strings to SessionKey records and runs itself as a
 * background reaper that drops old entries. getInstance creates the single instance on its first
 * call, and the constructor reads the reaper interval and expiry from SettingsClient's static
 * minute settings and starts the thread at once. Callers put, get, test and remove entries through
 * a synchronized map. run() periodically locks that same map to sweep it, so lookups wait while a
 * sweep is in progress.
 */
package com.evtario.smp;

import com.evtario.AlertsModule.util.SettingsClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class SessionKeyMap extends Thread {
	
	private static final Logger log = Logger.getLogger(SessionKeyMap.class);


	private final static long MINIMUM_REAPERINTERVAL = 1 * 60 * 1000; // 1
																		// minute
	private final static long MINIMUM_EXPTIME = 1 * 60 * 1000; // 1 minute

	private Map sessionKeyMap = null;
	/**
	 * These defaults are always replaced in the constructor by the SettingsClient values converted
	 * from minutes to milliseconds.
	 */
	private long reaperInterval = 180 * 60 * 1000;// 3 hours
	private long expTime = 240 * 60 * 1000;// 4 hours
	static SessionKeyMap instance = null;


	SessionKeyMap(){
		this(null);
	}

    public SessionKeyMap(SettingsClient sc) {
        // The sc argument is not read; both values come from SettingsClient static fields, so 240
        // minutes becomes 14,400,000 ms.
        reaperInterval = SettingsClient.smpReaperThreadInterval * 60 * 1000;
        expTime = SettingsClient.smpCacheExpireTimeout * 60 * 1000;
        sessionKeyMap = Collections.synchronizedMap(new HashMap());
        this.start();
    }


    /**
     * Only the first caller's settings take effect; later calls return the existing instance
     * whatever they pass.
     */
    public static synchronized SessionKeyMap getInstance(SettingsClient sc) {
    	if (instance == null) 
    		instance = new SessionKeyMap(sc);
    	
    	return instance;
    }
    
    static synchronized SessionKeyMap getInstance() {
    	if (instance == null)
    		instance = new SessionKeyMap();
    	
    	return instance;
    }
    
	public SessionKey getSessionKeyData(String sessionId) {
		if (log.isDebugEnabled()) {
			log.debug("Entering getSessionKeyData()");
			log.debug("sessionId: " + sessionId);
		}

		SessionKey tempSessionKey = ((SessionKey) sessionKeyMap.get(sessionId));

		if (log.isDebugEnabled()) {
			log.debug("tempSessionKey: " + tempSessionKey);
			log.debug("Leaving getSessionKeyData()");
		}

		return tempSessionKey;
	}

	public void putSessionKeyData(String sessionId, SessionKey sessionKey) {
		if (log.isDebugEnabled()) {
			log.debug("Entering putSessionKeyData()");
			log.debug("sessionId: " + sessionId);
			log.debug("sessionKey: " + sessionKey);
		}

		sessionKeyMap.put(sessionId, sessionKey);

		if (log.isDebugEnabled())
			log.debug("Leaving putSessionKeyData()");
	}

	public boolean containsKey(String sessionId) {
		if (log.isDebugEnabled()) {
			log.debug("Entering containsKey()");
			log.debug("sessionId: " + sessionId);
		}

		boolean containsKey = sessionKeyMap.containsKey(sessionId);

		if (log.isDebugEnabled()) {
			log.debug("containsKey: " + containsKey);
			log.debug("Leaving containsKey()");
		}

		return containsKey;
	}

	public void removeSessionKeyData(String sessionId) {
		if (log.isDebugEnabled()) {
			log.debug("Entering removeSessionKeyData()");
			log.debug("sessionId: " + sessionId);
		}

		Object value = sessionKeyMap.remove(sessionId);

		if (value == null) {
			if (log.isDebugEnabled())
				log.debug("Didn't find session = " + sessionId
						+ " in Dsmcc Session map");
		}

		if (log.isDebugEnabled())
			log.debug("Leaving removeSessionKeyData()");
	}

	public void iterateDebug() {
		synchronized (sessionKeyMap) {
			Iterator i = sessionKeyMap.keySet().iterator();

			String t;

			while (i.hasNext()) {
				t  = (String) i.next();
			}
		}
	}

	/*
	 * This thread runs periodically and removes session keys that have been
	 * in the map longer than the cache expiry time.
	 */
	public void run() {
		if (log.isDebugEnabled())
			log.debug("Entering run()");

		// Values below one minute, including a setting of 0, are raised to 60,000 ms so the loop
		// always sleeps between sweeps.
		if (reaperInterval < MINIMUM_REAPERINTERVAL)
			reaperInterval = MINIMUM_REAPERINTERVAL;

		if (expTime < MINIMUM_EXPTIME)
			expTime = MINIMUM_EXPTIME;

		if (log.isDebugEnabled()) {
			log.debug("Reaper interval: " + reaperInterval);
			log.debug("Cache expiry time: " + expTime);
		}

		while (true) {

			try {
				// Because the thread sleeps before each sweep, the first sweep comes one full
				// interval after start. An entry can therefore outlive expTime by up to one
				// interval: with a 4-hour expiry and a 3-hour interval, removal can come about 7
				// hours after creation.
				sleep(reaperInterval);

				synchronized (sessionKeyMap) {
					Iterator i = sessionKeyMap.keySet().iterator();

					String dsmccSessionId;
					SessionKey sk;
					long timeInCache;

					// Loop through list of elements in session map,
					// look for session keys that are outside the TTL set by user
					// Too old items are removed.
					while (i.hasNext()) {
						dsmccSessionId = (String) i.next();

						sk = (SessionKey) sessionKeyMap.get(dsmccSessionId);

						// Entries stored with a null value stay in place. A null createTime
						// throws, and the outer catch abandons the rest of this sweep until the
						// next interval.
						if (sk != null) {
							timeInCache = System.currentTimeMillis()
									- sk.getCreateTime().getTime();

							if (timeInCache >= expTime) {
								if (log.isDebugEnabled()) {
									log.debug("Reaper is removing session key with sequence #"
											+ sk.getUniqueKey());
								}
								//Remove the session key from the map
								i.remove();

							}
						}
					}
				}
			} catch (InterruptedException ie) {
				// An interrupt stops the reaper.
				return;
			} catch (Exception ex) {
				// Any other exception is printed and the loop repeats.
				ex.printStackTrace();
			}
		}
	}

	//private method to write to console
	private void systemOut(String message) {
		System.out.println(message);
	}


}
