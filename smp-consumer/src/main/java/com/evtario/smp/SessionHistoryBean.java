/*
 * Parses a braced session-history event into flat public fields describing a session: its
 * duration, DSMCC session id, asset and stream identifiers, service data, and start and end times.
 * As in the other session beans, the raw constructor splits header from body at the first "}{",
 * reads the event code, and hands each space-separated token to parseNextToken. That method tests
 * the token for the tags DUR, TRANS, OP, DD and XREF and copies recognised ";"-separated key=value
 * pairs into the matching fields. Tokens that fail to parse are skipped.
 */
package com.evtario.smp;

import java.io.Serializable;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class SessionHistoryBean implements Serializable {

	private static Logger log = Logger.getLogger(SessionHistoryBean.class);

	public static int count = 0;
	
	public long sessionKey;
	
	public int eventCode = 0;
	
	/**
	 * Whole number taken from a DUR token or set through setDuration; it is -1 when the DUR token
	 * has no "{" and stays 0 if neither happens.
	 */
	public int duration = 0;

	
	public String dsmccSessionId;
	
	public String assetId;
	
	public String contentId;

	
	public String customerId;

	
	public String qamId;
	
	public String ServiceId;
	
	public String streamServiceId;
	
	public String streamId;
	
	public String terminalId;

	
	public String vaspId;

	
	public String svcGwId;
	public String serviceGroup;
	public String offering;
	
	public String sessionInstantiationTime;
	public String sessionDestructionTime;
 
	public String conditionalAccess_ID;
	
	

	/**
	 * Severity, task and component are not stored. sessionKey comes from the shared static count,
	 * so successive beans built this way get 1, 2, 3 and so on.
	 */
	public SessionHistoryBean(String eventCode, int severity, String task,
			String component) {
		this.eventCode = Integer.parseInt(eventCode);
		count++;
		sessionKey = count;

	}

	public SessionHistoryBean(String raw) {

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
	

	/**
	 * sessionKey is still 0 after this(raw) and is replaced here by the caller's transaction id.
	 */
	public SessionHistoryBean(String raw, long transId) {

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
	 * Each tag test is an independent substring match on the whole token, so one token can feed
	 * several branches. An exception in any branch, such as a non-numeric DUR value, jumps to the
	 * catch and skips the later tests for that token.
	 */
	public int parseNextToken(int pos, String raw) {

		String temp;

		try {
			// extract up to the next closing brace

			temp = raw.substring(pos, raw.indexOf("}", pos) + 1);

			if (temp.indexOf("DUR") >= 0) {
				duration = this.getIntVal(temp);		
			}
			if (temp.indexOf("TRANS") >= 0) {
				String pairs = getStringVal(temp);
				StringTokenizer tok = new StringTokenizer(pairs);
				String tid = null;
				// nextToken(";") switches the tokenizer's delimiters to semicolons, so each tid is
				// one key=value pair and everything after the first "=" is the value.
				while (tok.hasMoreTokens()) {
					tid = tok.nextToken(";");
					int spot = tid.indexOf("=");
					if (spot > 0) {
						// Session_ID
						if (tid.substring(0, spot).equals("Session_ID")) {
							this.dsmccSessionId = tid.substring(spot + 1);
						}
					}
				}
			}
			if (temp.indexOf("OP") >= 0) {
				String pairs = getStringVal(temp);
				StringTokenizer tok = new StringTokenizer(pairs);
				String tid = null;
				while (tok.hasMoreTokens()) {
					tid = tok.nextToken(";");
					int spot = tid.indexOf("=");
					if (spot > 0) {
						if (tid.substring(0, spot).equals("Asset_ID")) {
							this.assetId = tid.substring(spot + 1);
						}
						if (tid.substring(0, spot).equals("Content_ID")) {
							this.contentId = tid.substring(spot + 1);
						}
						if (tid.substring(0, spot).equals("Customer_ID")) {
							this.customerId = tid.substring(spot + 1);
						}
						if (tid.substring(0, spot).equals("QAM_ID")) {
							this.qamId = tid.substring(spot + 1);
						}
						if (tid.substring(0, spot).equals("StreamService_ID")) {
							this.streamServiceId = tid.substring(spot + 1);
						}
						if (tid.substring(0, spot).equals("Stream_ID")) {
							this.streamId = tid.substring(spot + 1);
						}
						if (tid.substring(0, spot).equals("Terminal_ID")) {
							this.terminalId = tid.substring(spot + 1);
						}
						if (tid.substring(0, spot).equals("VASP_ID")) {
							this.vaspId = tid.substring(spot + 1);
						}
						if (tid.substring(0, spot).equals("CA_ID")) {
							this.conditionalAccess_ID = tid.substring(spot + 1);
						}
					}
				}

			}
			
			if (temp.indexOf("DD") >= 0) {
				String pairs = getStringVal(temp);
				StringTokenizer tok = new StringTokenizer(pairs);
				String tid = null;
				while (tok.hasMoreTokens()) {
					tid = tok.nextToken(";");
					int spot = tid.indexOf("=");
					if (spot > 0) {
						// Keys are compared exactly, so Service_ID here and StreamService_ID in
						// the OP block fill different fields.
						if (tid.substring(0, spot).equals("Service_ID")) {
							this.ServiceId = tid.substring(spot + 1);
						}
						if (tid.substring(0, spot).equals("SvcGW_ID")) {
							this.svcGwId = tid.substring(spot + 1);
						}
						if (tid.substring(0, spot).equals("Service_Group")) {
							this.serviceGroup = tid.substring(spot + 1);
						}
						if (tid.substring(0, spot).equals("Offering")) {
							this.offering = tid.substring(spot + 1);
						}
						if (tid.substring(0, spot).equals("Session_Start_Time")) {
							this.sessionInstantiationTime = tid.substring(spot + 1);
						}
						if (tid.substring(0, spot).equals("End_Time")) {
							this.sessionDestructionTime = tid.substring(spot + 1);
						}
						
						
					}
				}

			}

			if (temp.indexOf("XREF") >= 0) {
				String pairs = getStringVal(temp);
				StringTokenizer tok = new StringTokenizer(pairs);
				String tid = null;
				while (tok.hasMoreTokens()) {
					tid = tok.nextToken(";");
					int spot = tid.indexOf("=");
					if (spot > 0) {
						if (tid.substring(0, spot).equals("")) {
							
						}
						
					}
				}

			}
		} catch (Exception e) {
			// malformed tokens are ignored
		}

		return raw.indexOf(" ", pos) + 1;

	}

	/**
	 * Parses the text between the first "{" and the first "}" as an int, so "DUR{90}" gives 90.
	 * Returns -1 without a "{" and throws NumberFormatException on non-digits, which
	 * parseNextToken swallows.
	 */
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

	public void setIPAddress(String ipAddress) {
		
	}

	/**
	 * Overwrites any duration parsed from a DUR token.
	 */
	public void setDuration(int duration) {
		this.duration = duration;
		
	}
	
	
		public static void main ( String[] args ) {
			
		}

}
