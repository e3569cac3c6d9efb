package com.evtario.smp;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The key=value pairs of one SMP field (TRANS, OP, DD or XREF), kept in the order they were set.
 */
public class PropertyMap implements Serializable {

	private final LinkedHashMap<String,String> properties = new LinkedHashMap<String,String>();

	public void setProperty( String key, String value ) {
		properties.put( key, value );
	}

	/**
	 * Writes the pairs as key=value joined by ';', the form SmpEvent.parseNextToken splits back.
	 */
	public String toSMPString() {
		StringBuilder retVal = new StringBuilder();
		for (Map.Entry<String,String> e : properties.entrySet()) {
			retVal.append(retVal.length()==0 ? "" : ";").append(e.getKey()).append('=').append(e.getValue());
		}
		return retVal.toString();
	}
}
