/*
 * Holds one SMP log record and converts it to and from its text form. Builders such as
 * addTransactionID, addOperand and addDataDescriptor fill maps that are created on first use.
 * toSMPString writes only the sections whose maps exist, as a header in braces followed by a body
 * in braces. The String constructor reverses that: it splits header from body at the first "}{",
 * reads the type number, then walks space-separated tokens through parseNextToken, which routes
 * each token's semicolon-separated key=value pairs back into the same builders. EVENT_COUNTER
 * records use the plain key map instead.
 */
package com.evtario.smp;

import com.evtario.smp.Constants.Keys;

import java.io.Serializable;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class SmpEvent implements Serializable {
	
	private static Logger log = Logger.getLogger(SmpEvent.class);
	static final int SESSION_HISTORY=0;
	static final int SESSION_EVENT=1;
	static final int SESSION_ERROR=2;
	static final int EVENT_COUNTER=100;
	/**
	 * Holds TYPE plus any addKey entries and is read only when the type is EVENT_COUNTER; setType
	 * and addType do not refresh its TYPE entry.
	 */
	private HashMap<String,String> hmap;
	
	public int eventCode;
	public int type = -1;
	/**
	 * Each section map stays null until its first add, and a null map makes toSMPString omit that
	 * section entirely.
	 */
	PropertyMap transID;
	PropertyMap operands;
	private PropertyMap dataDescriptors;
	/**
	 * Boxed so that null can mean no DUR section.
	 */
	private Integer duration;
	private PropertyMap xRef;
	private String ipAddress;
	
	public SmpEvent(int type) {
		this.type=type;
		hmap = new HashMap<String,String>();
		hmap.put("TYPE", type+"");
		
	}
	
	
	/**
	 * Worked on main's sample: the header becomes " 100 EVENT{101} TRANS{Time_Key=2005012} ", and
	 * the body is "OP{Count=1} }". The TYPE entry is written after parseHeader so that it holds
	 * the parsed type. A string without "}{" makes pos -1, and the substring call throws.
	 */
	public SmpEvent( String raw ) {
		String header, body;
		int pos;
		
		pos = raw.indexOf("}{");
		header=raw.substring(1,pos);
		parseHeader( header );
		hmap = new HashMap<String,String>();
		hmap.put("TYPE", type+"");
		// Steps onto the body's opening brace, then moves past the first space after it.
		pos++;
		pos = raw.indexOf( " " , pos ) +1;
		body=raw.substring(pos);
		parseBody( body);
		
	}
	
	
	public SmpEvent( String raw, Connection c)
	{
		this(raw);
	}
	
	/**
	 * The Connection is not used. The given type replaces the parsed one, and transId, which must
	 * be non-null, is stored as Unique_Session_ID.
	 */
	public SmpEvent( String raw, Connection c, int type, Integer transId)
	{
		this(raw);
		this.addType(type);
		this.addTransactionID("Unique_Session_ID", transId.toString());
		
	}
		
	/**
	 * The header starts with the space after its brace, so the first search finds index 0.
	 * Searching again from 2 finds the space after the type number, so " 100 EVENT..." gives 100.
	 */
	public void parseHeader( String header ) {
		int curPos;
		curPos=header.indexOf( " " );
		if ( curPos==0 ) { // Try again
			curPos=header.indexOf( " " , 2 );
		}
		type = Integer.parseInt(header.substring(0, curPos).trim());
		log.debug("Type code "+type+header);
		curPos++;
		// parseNextToken returns 0 once no space remains, which ends the loop.
		while (curPos>0 ) { 
			curPos=parseNextToken( curPos, header);
		}
	}
	
	public void parseBody( String body ) {
		int curPos;
		// Same token walk as the header, starting at the body's first character.
		curPos=parseNextToken( 0, body);
		while (curPos>0 ) { 
			curPos=parseNextToken( curPos, body);
		}
	}
	
	/**
	 * Reads the digits between "EVENT{" and the next closing brace, so "EVENT{101}" gives 101.
	 */
	private int parseEvent( String msg)
	{
		int spot = msg.indexOf("EVENT{") + 6;
		int end = msg.indexOf("}", spot);
		String typ = msg.substring(spot, end);
		return Integer.parseInt(typ);
	}
	
	/**
	 * Takes the text from pos through the next closing brace and tests it with plain substring
	 * checks. One token can therefore feed several sections if its text contains more than one
	 * marker, such as OP and DD. Any exception, such as a bad number or no closing brace, is
	 * swallowed and the token is skipped.
	 */
	public int parseNextToken( int pos, String raw ) {

	  try{
			String temp;
			temp=raw.substring( pos, raw.indexOf("}",pos) +1);
			if (temp.indexOf("EVENT")>=0)
			{
				this.eventCode=parseEvent(temp);
			}
			if (temp.indexOf("TRANS")>=0) {
				String pairs =  getStringVal( temp);
				StringTokenizer tok = new StringTokenizer(pairs);
				String tid=null;
				int spot;
				while (tok.hasMoreTokens()) {
					// Passing ";" switches the tokenizer's delimiters, so pairs split on
					// semicolons; a pair with no "=", or one starting with "=", is skipped.
					tid = tok.nextToken(";");
					spot = tid.indexOf("=");
					if (spot>0) {
						this.addTransactionID(tid.substring(0,spot), tid.substring(spot+1));
					}
				}
			}
			if (temp.indexOf("OP")>=0) {
				String pairs =  getStringVal( temp);
				StringTokenizer tok = new StringTokenizer(pairs);
				String tid=null;
				int spot;
				while (tok.hasMoreTokens()) {
					tid = tok.nextToken(";");
					spot = tid.indexOf("=");
					if (spot>0) {
						this.addOperand(tid.substring(0,spot), tid.substring(spot+1));
					}
				}
			}
			if (temp.indexOf("DD")>=0) {
				String pairs =  getStringVal( temp);
				StringTokenizer tok = new StringTokenizer(pairs);
				String tid=null;
				int spot;
				while (tok.hasMoreTokens()) {
					tid = tok.nextToken(";");
					spot = tid.indexOf("=");
					if (spot>0) {
						this.addDataDescriptor(tid.substring(0,spot), tid.substring(spot+1));
					}
				}
			}
			if (temp.indexOf("XREF")>=0) {
				String pairs =  getStringVal( temp);
				StringTokenizer tok = new StringTokenizer(pairs);
				String tid=null;
				int spot;
				while (tok.hasMoreTokens()) {
					tid = tok.nextToken(";");
					spot = tid.indexOf("=");
					if (spot>0) {
						this.addCrossReference(tid.substring(0,spot), tid.substring(spot+1));
					}
				}
			}
			// Only a token containing "DUR{" sets the duration; a non-numeric value throws and is
			// swallowed below.
			if (temp.indexOf("DUR{")>=0) {
				this.setDuration(getIntVal(temp));
			}
		}
		catch(Exception e) { 
			
		}
	  // From 0 in "EVENT{101} TRANS{...}", this returns the start of TRANS. After the last token,
	  // indexOf gives -1, so the result is 0.
	  return raw.indexOf( " " , pos ) +1;
	}
	
	/**
	 * Uses the first opening and the first closing brace. Returns -1 when either is missing and
	 * throws on non-digits.
	 */
	public int getIntVal(String s)
	{
		int start=s.indexOf("{")+1;
		int end = s.indexOf("}");
		if (start>0 && end >0) return Integer.parseInt(s.substring(start, end));
		return -1;
	}
	
	/**
	 * Same brace rule as getIntVal, but returns an empty string when a brace is missing.
	 */
	public String getStringVal(String s) {
		int start=s.indexOf("{")+1;
		int end = s.indexOf("}");
		if (start>0 && end >0) return s.substring(start, end);
		return "";
	}
	
	
	public void setIPAddress(String ipAddress) {
	}
	
	/**
	 * Any failure while logging or storing is logged at error level and not rethrown.
	 */
	public void addTransactionID( String key, String value ) {
		try {
			log.debug(key + " = key, value = " + value);
		    if(null == transID) {
		        transID = new PropertyMap();
		    }
		    transID.setProperty( key, value );
		} catch(Exception e) {
			log.error(e);
		}
	}

	public void addType(int type) { this.type = type; }
	
	public void addEventCode(int eventCode) { this.eventCode = eventCode; }
	
	public void addOperand( String key, String value ) {
	    if(null == operands) {
	        operands = new PropertyMap();
	    }
		operands.setProperty( key, value ); 
	}
	
	/**
	 * Entries land in the map that only the EVENT_COUNTER form prints.
	 */
	public void addKey(Keys key, String value ) {
		hmap.put(key.toString(), value);
	}
	public void addDataDescriptor( String key, String value ) {
	    if(null == dataDescriptors) {
	        dataDescriptors = new PropertyMap();
	    }
		dataDescriptors.setProperty( key, value ); 
	}
	/**
	 * Long values such as epoch milliseconds are stored as decimal strings.
	 */
	public void addDataDescriptor( String key, long value ) {
		addDataDescriptor(key, Long.toString(value));
	}
	public void setDuration( int duration ) { this.duration = duration; }

	public void setDuration( Integer duration ) { this.duration = duration; }

	public void addCrossReference( String key, String value ) { 
	    if(null == xRef) {
	        xRef = new PropertyMap();
	    }
		xRef.setProperty( key, value ); 
	}
	/**
	 * Example: a SESSION_EVENT with code 22, a session id and an End_Time renders as "{ 1
	 * EVENT{22} TRANS{...} }{ DD{...} }", with each section's contents coming from
	 * PropertyMap.toSMPString. For EVENT_COUNTER the result is key=value pairs separated by single
	 * spaces, in HashMap iteration order, with no leading space.
	 */
	public String toSMPString()
	{
		StringBuilder retVal = new StringBuilder("");
		if (type==SmpEvent.EVENT_COUNTER) {
			Iterator<String> i = hmap.keySet().iterator();
			while(i.hasNext()) {
				String key = i.next();
				retVal.append(String.format("%s%s=%s", (retVal.length()==0?"":" "),key, hmap.get(key)));
			}
			return retVal.toString();
			
		}
			
		retVal.append("{ ");
		retVal.append(type);
		retVal.append(" EVENT{"+eventCode+"}");
		if (null != ipAddress) {
			retVal.append(" IP{"+ipAddress+"}");
		}
		if (null != transID) {
			retVal.append( " TRANS{"+transID.toSMPString()+"}" );
		}
		retVal.append(" }");
		retVal.append("{");
		if (null != operands) {
			retVal.append( " OP{"+operands.toSMPString()+"}" );
		}
		if (null != dataDescriptors) {
			retVal.append( " DD{"+dataDescriptors.toSMPString()+"}" );
		}
		if (null != duration) {
			retVal.append( " DUR{"+duration.intValue() +"}" );
		}
		if ( null != xRef) {
			retVal.append( " XREF{"+xRef.toSMPString()+"}" );
		}
		retVal.append(" }");
		return retVal.toString();
	}
	
	public int getEventCode()
	{
		return this.eventCode;
	}

	/**
	 * The sample parses to type 100, which is EVENT_COUNTER, so the printed string carries only
	 * TYPE=100. The parsed EVENT, TRANS and OP values sit in fields that the counter form does not
	 * print.
	 */
	public static void main(String args[]) {
		
		SmpEvent smpEvent = new SmpEvent("{ 100 EVENT{101} TRANS{Time_Key=2005012} }{ OP{Count=1} }");
		System.out.println(smpEvent.toSMPString());
	}

	/**
	 * Changes only the field, so the next toSMPString uses the new type.
	 */
	public void setType(int type) {
		this.type=type;		
	}
  
}
