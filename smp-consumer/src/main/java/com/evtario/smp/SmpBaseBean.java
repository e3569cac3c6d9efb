/*
 * Turns a space-separated string of key=value pairs into the hmap that subclasses such as
 * EventCounterBean read their fields from.
 */
package com.evtario.smp;

import java.util.HashMap;

public abstract class SmpBaseBean {
	
	public static void main( String[] args ) {
		
	}
	
	protected HashMap<String, String> hmap;
	
	SmpBaseBean( String rawString ){
		hmap = new HashMap<String, String>();
		decodePayload( rawString );
	}
	
	SmpBaseBean( long type ) {
		
	}
	
	public PropertyMap decodePayload( String payload ) {
		PropertyMap pm = new PropertyMap();
		String[] props = payload.split( " " );
		
		for( String str: props ) {
			// Only the first two "=" parts are kept, so "a=b=c" stores a to b. Pieces without a
			// value, such as empty ones from doubled spaces or "a=", are printed and skipped, and
			// a repeated key keeps its last value.
			String[] elements = str.split("=");
			if ( elements.length >= 2 ) {
				String key = elements[0];
				String value = elements[1];
				hmap.put( key, value );
			}
			else
				System.out.println( "Malformed element: " + str );
		}
	
		return pm;
	}
	
	public String encodePayload() {
		return null;
	}
}
