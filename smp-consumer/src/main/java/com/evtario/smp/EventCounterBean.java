/*
 * Reads the event name, time key and count from the key=value pairs that SmpBaseBean parses out of
 * a message into hmap.
 */
package com.evtario.smp;

import com.evtario.smp.Constants.Keys;

public class EventCounterBean extends SmpBaseBean {
	
	EventCounterBean( String msg ) {
		super( msg );
	}
	
	String getEvent() {
		return hmap.get( Keys.EVENT.toString() );
	}
	
	String getTimeKey() {
		return hmap.get( Keys.TIMEKEY.toString() );
	}
	
	long getCount() throws NumberFormatException {
		return Long.parseLong( hmap.get( Keys.COUNT.toString() ));
	}
}
