/*
 * Parses a braced event string into an event code plus remark and session start time text. The raw
 * constructor splits the string at the first "}{" into header and body, and parseHeader and
 * parseBody walk the space-separated tokens through parseNextToken. That method fills rmks and
 * date from ";"-separated key=value pairs in any token containing "DD". The four-argument
 * constructor parses nothing and numbers beans from the shared static count.
 */
package com.evtario.smp;

import java.io.Serializable;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class SessionErrorBean implements Serializable {

	private static Logger log = Logger.getLogger(SessionErrorBean.class);

	/**
	 * Shared by every SessionErrorBean and raised only by the four-argument constructor, whose new
	 * value becomes that bean's sessionKey.
	 */
	public static int count = 0;
	
	public long sessionKey;
	
	public int eventCode = 0;
	
	public String rmks;


	
	public String date;


	public SessionErrorBean(String eventCode, int severity, String task,
			String component) {
		this.eventCode = Integer.parseInt(eventCode);
		count++;
		sessionKey = count;

	}

	/**
	 * Example: for "{EVENT{502}}{DD{...}" the "}{" is at index 11, so the header is "EVENT{502}".
	 * The body starts after the first space following index 12; with no such space, indexOf gives
	 * -1 and the body is the whole raw string.
	 */
	public SessionErrorBean(String raw) {

		int pos;

		pos = raw.indexOf("}{");

		String header = raw.substring(1, pos);

		parseHeader(header);

		// body of event skip the body markers }{
		pos = pos + 1;
		// find body of event
		pos = raw.indexOf(" ", pos) + 1;

		String body = raw.substring(pos);

		parseBody(body);


	}
	

	public SessionErrorBean(String raw, long transId) {

		this(raw);
		sessionKey = transId;
		

	}
	



	public void parseHeader(String header) {
		int curPos;

		curPos = header.indexOf(" ");
		if (curPos == 0) {
			// skip the first space
			curPos = header.indexOf(" ", 2);
		}
		eventCode = this.parseEvent(header);
		System.out.println("Event=" + eventCode);
		log.debug("Event code " + eventCode + header);
		curPos++;
		while (curPos > 0) {
			curPos = parseNextToken(curPos, header);
		}

	}

	public void parseBody(String body) {
		int curPos;

		curPos = parseNextToken(0, body);
		while (curPos > 0) {
			curPos = parseNextToken(curPos, body);
		}

	}

	/**
	 * Returns the index just past the next space at or after pos, or 0 when none remains, and that
	 * 0 ends both parse loops. Any exception inside the token is swallowed, so parsing moves on to
	 * the next token.
	 */
	public int parseNextToken(int pos, String raw) {

		String temp;

		try {
			// extract up to the next closing brace

			temp = raw.substring(pos, raw.indexOf("}", pos) + 1);

			if (temp.indexOf("DD") >= 0) {
				String pairs = getStringVal(temp);
				StringTokenizer tok = new StringTokenizer(pairs);
				String tid = null;
				while (tok.hasMoreTokens()) {
					tid = tok.nextToken(";");
					int spot = tid.indexOf("=");
					if (spot > 0) {
						if (tid.substring(0, spot).equals("Remarks")) {
							this.rmks = tid.substring(spot + 1);
						}
						if (tid.substring(0, spot).equals("Session_Start_Time")) {
							this.date= tid.substring(spot + 1);
						}

				
					}
				}

			}

		} catch (Exception e) {
			// malformed tokens are ignored
		}

		return raw.indexOf(" ", pos) + 1;

	}

	public int getIntVal(String s) {
		int start, end;

		start = s.indexOf("{") + 1;
		end = s.indexOf("}");
		if ((start > 0) & end > 0) {
			return Integer.parseInt(s.substring(start, end));
		} else
			return -1;
	}

	public String getStringVal(String s) {
		int start, end;

		start = s.indexOf("{") + 1;
		end = s.indexOf("}");
		if ((start > 0) && end > 0) {
			return s.substring(start, end);
		} else
			return "";
	}

	// private method to get event number {EVENT{502}}
	private int parseEvent(String msg) {
		int spot = msg.indexOf("EVENT{") + 6;
		int end = msg.indexOf("}", spot);
		String event = msg.substring(spot, end);

		return Integer.parseInt(event);
	}
	
	
	
	
	public static void main ( String[] args ) {
		
	}
	


}
