/*
 * Turns session and stream happenings into SmpEvent records and hands each one to the shared
 * UDPLogger, which renders it with toSMPString and sends it as a datagram. A single instance is
 * built in the static initialiser. That constructor also fills the static date format, so
 * logEventCounter can rely on it once the class has loaded. Each method picks an event type and a
 * numeric code, keys the record by Session_ID, adds operands or data descriptors, and sends it.
 * Two methods resend the same object as SESSION_HISTORY, and LogStream chains the stream methods
 * together.
 */
package com.evtario.smp;

import com.evtario.LogModule.N2BB_LogClient;
import com.evtario.smp.Constants.Events;
import com.evtario.smp.Constants.Keys;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;

public class LogClient {


    private static final Logger log = Logger.getLogger(LogClient.class);
    
    /**
     * Class name that LogStream reports to N2BB_LogClient in its entry and exit messages.
     */
    private static final String myClass = "com.evtario.smp.LogClient";
    
    
    private static LogClient instance = null;
    
     /**
      * Static, yet assigned by the private constructor; the static block below runs that
      * constructor, so the format is set before any caller can reach logEventCounter.
      */
     private static SimpleDateFormat eventSdf =null;
     
    static {
    	// Eager creation means instance() never returns null and needs no lock.
    	instance=new LogClient();
    }
    
    private LogClient () {
    	
       // Produces twelve digits per timestamp; logEventCounter keeps only the first ten.
       eventSdf = new SimpleDateFormat("yyyyMMddHHmm");
       
    }
    
    public static LogClient instance() { return instance; } 
    

   
	/**
	 * Session history record with code 39 that carries only the asset as an operand; the
	 * four-argument overload adds the stream and a duration.
	 */
	public void LogAssetPlay (String sessionId, String assetId){
		SmpEvent smpEvent = new SmpEvent(SmpEvent.SESSION_HISTORY);			
		smpEvent.addEventCode(39);
		smpEvent.addTransactionID("Session_ID", sessionId);
		smpEvent.addOperand("Asset_ID", assetId);
				
		UDPLogger.instance().logSMPEvent(smpEvent);
		
	}
	
	public void LogAssetPlay (String sessionId, String assetId, String streamId, Integer duration){
		SmpEvent smpEvent = new SmpEvent(SmpEvent.SESSION_HISTORY);			
		smpEvent.addEventCode(39);
		smpEvent.addTransactionID("Session_ID", sessionId);
		smpEvent.addOperand("Asset_ID", assetId);
		smpEvent.addOperand("Stream_ID", streamId);
		// The Integer is unboxed here, so duration must not be null.
		smpEvent.setDuration(duration.intValue());
		
				
		UDPLogger.instance().logSMPEvent(smpEvent);
		
	}
	
	
    /**
     * Session_Start_Time is the moment of this call in epoch milliseconds, not a time supplied by
     * the caller.
     */
    public void LogStreamId(String sessionId, String streamId) {
		
    	SmpEvent smpEvent = new SmpEvent(SmpEvent.SESSION_HISTORY);			
		smpEvent.addEventCode(39);
		smpEvent.addTransactionID("Session_ID", sessionId);
		smpEvent.addOperand("Stream_ID", streamId);
		smpEvent.addDataDescriptor("Session_Start_Time",System.currentTimeMillis());			
		UDPLogger.instance().logSMPEvent(smpEvent);
    }
    
    /**
     * Start and end times are copied as the given strings, with no parsing or check. This is the
     * only SESSION_EVENT method here that takes its times from the caller rather than the clock.
     */
    public void LogStreamSetupDuration(String sessionId,String startTime,String endTime ) {
    	SmpEvent smpEvent = new SmpEvent(SmpEvent.SESSION_EVENT);
		smpEvent.addEventCode(41);
		smpEvent.addTransactionID("Session_ID", sessionId);
		smpEvent.addDataDescriptor("Session_Start_Time",startTime);
		smpEvent.addDataDescriptor("End_Time",endTime);
		UDPLogger.instance().logSMPEvent(smpEvent);
    }
    
    /**
     * Error record with code 42, stamped with the current time as Session_Start_Time.
     */
    public void LogAssetPlayFailed(String sessionId) {
    	SmpEvent smpEvent = new SmpEvent(SmpEvent.SESSION_ERROR);	
		smpEvent.addEventCode(42);
		smpEvent.addTransactionID("Session_ID", sessionId);
		smpEvent.addDataDescriptor("Session_Start_Time",System.currentTimeMillis());
		UDPLogger.instance().logSMPEvent(smpEvent);
    }
    
    /**
     * Same shape as LogAssetPlayFailed but with code 43; LogStream sends it when no stream id is
     * known.
     */
    public void LogStreamFailure(String sessionId) {
    	SmpEvent smpEvent = new SmpEvent(SmpEvent.SESSION_ERROR);	
		smpEvent.addEventCode(43);
		smpEvent.addTransactionID("Session_ID", sessionId);
		smpEvent.addDataDescriptor("Session_Start_Time",System.currentTimeMillis());
		UDPLogger.instance().logSMPEvent(smpEvent);
    }
     
    /**
     * Sends up to two records in a fixed order. Example: streamId null with sessionId and both
     * times set gives a setup-duration record, then a failure record. streamId set with endTime
     * null gives only the stream-id record. The first and third checks are complements, so exactly
     * one of stream-id or failure is always sent.
     */
    public void LogStream(String sessionId,String streamId, String startTime,String endTime) 
    {
    	String myMethod = "LogStream";
    	N2BB_LogClient.instance().logMessage(myClass, myMethod, "Entering logStream "+startTime+" "+endTime, 9);
    	if(streamId!=null) {
    		// Called without checking sessionId, so a null session id is passed through into the
    		// record.
    		LogStreamId(sessionId,streamId);
    	}
    	// All three values are required because the setup-duration record stores both times under
    	// the session.
    	if ((sessionId!=null) && (startTime!=null) && (endTime!=null)) {
    	  LogStreamSetupDuration( sessionId, startTime,endTime );
    	 }
    	if(streamId==null) {
    		LogStreamFailure(sessionId);
    	}
    	N2BB_LogClient.instance().logMessage(myClass, myMethod, "Exiting logStream", 9);
        return;
    }
    
    /**
     * Error code 23; like the other gateway error methods, it carries only the session id and the
     * current time.
     */
    public void LogSessionGWSSSIDropped(String sessionId) 
    {
	  SmpEvent smpEvent = new SmpEvent(SmpEvent.SESSION_ERROR);
	  smpEvent.addEventCode(23);

	  smpEvent.addTransactionID("Session_ID",sessionId);

	  smpEvent.addDataDescriptor("Session_Start_Time",System.currentTimeMillis());

	  UDPLogger.instance().logSMPEvent(smpEvent);

	  return;
    }
    /**
     * The MAC address goes in as the Terminal_ID operand. The service group, gateway, service and
     * offering ids go in as data descriptors.
     */
    public void LogSessionGWSSSI(String sessionId,String svcGrp,String svcGWId, String serviceId, String offeringId,String macAddress) 
    {
  
	  SmpEvent smpEvent = new SmpEvent(SmpEvent.SESSION_EVENT);
	  smpEvent.addEventCode(13);

	  smpEvent.addTransactionID("Session_ID",sessionId);

	  smpEvent.addDataDescriptor("Service_Group",svcGrp);
	  smpEvent.addDataDescriptor("SvcGW_ID",svcGWId);

	  smpEvent.addDataDescriptor("Service_ID",serviceId);

	  smpEvent.addDataDescriptor("Offering",offeringId);

	  smpEvent.addOperand("Terminal_ID",macAddress);

	  smpEvent.addDataDescriptor("Session_Start_Time",System.currentTimeMillis());

	  // The same event object is sent twice. The second send rebuilds its string after setType,
	  // so that copy goes out as SESSION_HISTORY with the same code and fields.
	  UDPLogger.instance().logSMPEvent(smpEvent);

	  smpEvent.setType(SmpEvent.SESSION_HISTORY);

	  UDPLogger.instance().logSMPEvent(smpEvent);

	  return;

    }
    
    

    /**
     * Error code 25, carrying the session and the current time only.
     */
    public void LogSessionGWServiceGatewayNonexistent(String sessionId) 
    {
  
	  SmpEvent smpEvent = new SmpEvent(SmpEvent.SESSION_ERROR);
	  smpEvent.addEventCode(25);

	  smpEvent.addTransactionID("Session_ID",sessionId);

	  smpEvent.addDataDescriptor("Session_Start_Time",System.currentTimeMillis());

	  UDPLogger.instance().logSMPEvent(smpEvent);

	  return;

    }
    
    /**
     * Error code 24; apart from the code, the body is identical to the method above.
     */
    public void LogSessionGWServiceGatewayOutOfservice(String sessionId ) 
    {
  
	  SmpEvent smpEvent = new SmpEvent(SmpEvent.SESSION_ERROR);

	  smpEvent.addEventCode(24);

	  smpEvent.addTransactionID("Session_ID",sessionId);

	  smpEvent.addDataDescriptor("Session_Start_Time",System.currentTimeMillis());

	  UDPLogger.instance().logSMPEvent(smpEvent);

	  return;

  }
    
    /**
     * An event record, not an error, with code 21 and the current time as Session_Start_Time.
     */
    public void LogSessionGWCallingAttach(String sessionId) 
    {
  

	  SmpEvent smpEvent = new SmpEvent(SmpEvent.SESSION_EVENT);

	  smpEvent.addEventCode(21);
	  smpEvent.addTransactionID("Session_ID",sessionId);

	  smpEvent.addDataDescriptor("Session_Start_Time",System.currentTimeMillis());

	  UDPLogger.instance().logSMPEvent(smpEvent);

	  return;

  }
    /**
     * Stamps End_Time rather than Session_Start_Time and sends once, as a SESSION_EVENT with code
     * 22.
     */
    public void LogSessionGWSSRI(String sessionId) 
    {
			
	  SmpEvent smpEvent = new SmpEvent(SmpEvent.SESSION_EVENT);
	  smpEvent.addEventCode(22);		
	  smpEvent.addTransactionID("Session_ID",sessionId);
	  smpEvent.addDataDescriptor("End_Time",System.currentTimeMillis());

	  UDPLogger.instance().logSMPEvent(smpEvent);

	  return;
    }
    
    /**
     * Code 20 with End_Time, sent first as a SESSION_EVENT.
     */
    public void LogSessionGWSSRR(String sessionId) 
    {
	  SmpEvent smpEvent = new SmpEvent(SmpEvent.SESSION_EVENT);

	  smpEvent.addEventCode(20);

	  smpEvent.addTransactionID("Session_ID",sessionId);

	  smpEvent.addDataDescriptor("End_Time",System.currentTimeMillis());

	  UDPLogger.instance().logSMPEvent(smpEvent);

	  // As in LogSessionGWSSSI, the event is sent again as SESSION_HISTORY.
	  smpEvent.setType(SmpEvent.SESSION_HISTORY);

	  UDPLogger.instance().logSMPEvent(smpEvent);

	  return;

    }
    
    /**
     * Error code 32, with the current time as Session_Start_Time.
     */
    public void LogSessionGWSSSIInternalError(String sessionId) 
    {
  
	  SmpEvent smpEvent = new SmpEvent(SmpEvent.SESSION_ERROR);

	  smpEvent.addEventCode(32);

	  smpEvent.addTransactionID("Session_ID",sessionId);

	  smpEvent.addDataDescriptor("Session_Start_Time",System.currentTimeMillis());

	  UDPLogger.instance().logSMPEvent(smpEvent);

	  return;

    }
    
    
    /**
     * Error code 26, with the current time as Session_Start_Time.
     */
    public void LogSessionGWServiceGatewayNotRegistered(String  sessionId) 
    {

	  SmpEvent smpEvent = new SmpEvent(SmpEvent.SESSION_ERROR);

	  smpEvent.addEventCode(26);

	  smpEvent.addTransactionID("Session_ID",sessionId);

	  smpEvent.addDataDescriptor("Session_Start_Time",System.currentTimeMillis());

	  UDPLogger.instance().logSMPEvent(smpEvent);

	  return;

  }
    
    /**
     * Reuses history code 39, storing the id as the CA_ID operand.
     */
    public void LogSessionCAID(String  sessionId, String ID) 
    {
	  
	   SmpEvent smpEvent = new SmpEvent(SmpEvent.SESSION_HISTORY);
	   smpEvent.addEventCode(39);
	   smpEvent.addTransactionID("Session_ID", sessionId);
	   smpEvent.addOperand("CA_ID", ID);
	   UDPLogger.instance().logSMPEvent(smpEvent);
    }
	
    
    


    /**
     * Builds a counter record whose fields live in the event's key map rather than its property
     * maps, so toSMPString emits them as space-separated key=value pairs. The formatted time has
     * twelve digits, and substring(0, 10) drops the two minute digits, so counts are keyed to the
     * hour. Event code and count are turned into decimal strings, and no session id is attached.
     */
    public void logEventCounter(Timestamp ts, int eventCode, long count) {
    	
    	String  eventTs = eventSdf.format(ts);
        SmpEvent smpEvent = new SmpEvent(SmpEvent.EVENT_COUNTER);
        smpEvent.addKey(Keys.EVENT, eventCode+"");
        smpEvent.addKey(Keys.TIMEKEY, eventTs.substring(0, 10));
        smpEvent.addKey(Keys.COUNT, count+"");
        UDPLogger.instance().logSMPEvent(smpEvent);
        
        }

      /**
       * Manual check: prints today's date, then sends a counter record, the twice-sent SSRR record
       * and a dropped-session error for one fixed session id.
       */
      public static void main(String args[]) {
    	  
    	  
    	 
    	  java.sql.Date date = new Date(System.currentTimeMillis());
    	  System.out.println(date.toString());
    	  
          instance().logEventCounter(new Timestamp(System.currentTimeMillis()), Events.PASSTHRU_RECEIPT_CONFIRM.getCode(), 1L);
          instance().LogSessionGWSSRR("01231212311");
          instance().LogSessionGWSSSIDropped("01231212311");
             
       }

       

  
}
