/*
 * Parses a braced event string into an event code plus session start and end times. The raw
 * constructor cuts the header before the first "}{" and reads the code with parseEvent. It then
 * walks header and body tokens through parseNextToken. Tokens containing "DD" are unpacked into
 * ";"-separated key=value pairs, and only Session_Start_Time and End_Time are kept. Passing a
 * transId overrides sessionKey, which is otherwise 0 for parsed beans.
 */
package com.evtario.smp;

import java.io.Serializable;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class SessionEventBean implements Serializable {

	private static Logger log = Logger.getLogger(SessionEventBean.class);

	public static int count = 0;
	
	public long sessionKey;
	
	public int eventCode = 0;
	
	public String startTime;


	
	public String endTime;


	public SessionEventBean(String eventCode, int severity, String task,
			String component) {
		this.eventCode = Integer.parseInt(eventCode);
		count++;
		sessionKey = count;

	}

	public SessionEventBean(String raw) {

		int pos;

		pos = raw.indexOf("}{");

		String header = raw.substring(1, pos);
		System.out.println("Header" + header);
		parseHeader(header);

		// body of event skip the body markers }{
		pos = pos + 1;
		// find body of event
		pos = raw.indexOf(" ", pos) + 1;

		String body = raw.substring(pos);

		parseBody(body);


	}
	

	/**
	 * Parses first through this(raw), then replaces sessionKey, so the transaction id is the key
	 * the bean ends with.
	 */
	public SessionEventBean(String raw, long transId) {

		this(raw);
		sessionKey = transId;
		System.out.println("SessionEventBean Created");

	}
	



	public void parseHeader(String header) {
		int curPos;

		// If the header starts with a space, the search restarts at index 2 and curPos++ then
		// moves past the space found. If no space is found, -1 becomes 0 and no header tokens are
		// walked.
		curPos = header.indexOf(" ");
		if (curPos == 0) {
			// skip the first space
			curPos = header.indexOf(" ", 2);
		}
		eventCode = this.parseEvent(header);

		log.debug("Event code " + eventCode + header);
		System.out.println("Event code = " + eventCode);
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
						if (tid.substring(0, spot).equals("End_Time")) {
							this.endTime = tid.substring(spot + 1);
						}
						if (tid.substring(0, spot).equals("Session_Start_Time")) {
							this.startTime = tid.substring(spot + 1);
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

	/**
	 * Returns the text between the first "{" and the first "}", so "DD{End_Time=t}" gives
	 * "End_Time=t". Returns "" when either brace is missing.
	 */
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
		// Takes the text between "EVENT{" and the next "}": in "EVENT{502}" spot is 6 and end is
		// 9, giving "502". Non-numeric text throws NumberFormatException, which is not caught
		// here, so construction fails.
		int spot = msg.indexOf("EVENT{") + 6;
		int end = msg.indexOf("}", spot);
		String event = msg.substring(spot, end);

		return Integer.parseInt(event);
	}
	
	
	
	
	public static void main ( String[] args ) {
		
	}
	


}
