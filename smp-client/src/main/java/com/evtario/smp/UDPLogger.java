package com.evtario.smp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Vector;

/**
 * Sends SMP event strings as UDP datagrams to the log server on port 4491.
 */
public class UDPLogger {
	//Queue used to cache log messages in the case that 
	//exceptions are thrown and the server is not reachable
	private Vector <String>m_messageQueue = new Vector<String>();


	//The UDP socket to use for sending messages
	private DatagramSocket m_dgSocket = null;
	
	//The port the log server is listening on
	private int m_logServerPort = 60101;
	//IP Address of Log Server
	private String m_ipAddress = null;

	//Address of Log Server
	private InetAddress m_logServerAddress = null;
	
	//Size of buffer for outgoing UDP messages
	private int m_bufferSize = 65535;
	
	private static UDPLogger instance = null;
	
	public UDPLogger(){
	  m_logServerPort = 4491;
	  m_ipAddress = "Alerts";
	}
	
	
	public static UDPLogger instance() {
		if(instance==null) {
			instance=new UDPLogger();
		}
		return instance;
	}
	
	  /**
	   * Method to facilitate sending of log messages to the log server by utilizing 
	   * Java's datagram capabilities
	   * 
	   * @param smpEvent - event whose SMP string is sent to the log server
	   */
		public void logSMPEvent(SmpEvent smpEvent){
		  String finalMsg = smpEvent.toSMPString();
		  
		  // Each new message is queued first, then the whole queue is drained oldest first, so
		  // earlier unsent messages go ahead of this one.
		  m_messageQueue.add(finalMsg);
		  System.out.println(finalMsg);
		  
		  boolean socketValid = true;
		  
		  // The constructor sets m_ipAddress, so in practice this runs only while no socket
		  // exists. A failed init leaves the message queued for the next call.
		  if((null==m_dgSocket) || (null==m_ipAddress)){
			  socketValid = initSocket();
		  }
		  
		  
		  if(socketValid){				
			  
			  String msg = "";
			  while(m_messageQueue.size() > 0){
				  try {
				    // An ArrayIndexOutOfBoundsException after this remove loses the message.
				    msg = m_messageQueue.remove(0);
				    byte[] bytes = msg.getBytes();
					DatagramPacket packet = new DatagramPacket(bytes, 
							bytes.length, m_logServerAddress,m_logServerPort);
					 
					m_dgSocket.send(packet);
				  }
				  catch(ArrayIndexOutOfBoundsException aioobe) {}
				  
				  catch(IOException e){
				   System.out.println("UDPLogger.logSMPEvent: Unable to send message to the logger. Exception caught");
				   System.out.println("Exception : "+e.toString());
				   // On a send failure the message goes back to the head of the queue and draining
				   // stops until the next call.
				   m_messageQueue.add(0, msg);
				   break;
				  }                    
			  } 
		  }          
		}	
	
	private boolean initSocket(){
		
		boolean retval = true;
		try {
			// The host is looked up first, so a failed look-up leaves no socket and the next call
			// retries.
			m_logServerAddress = InetAddress.getByName("Alerts");
			m_dgSocket = new DatagramSocket();
			// The send buffer is 65535 bytes.
			m_dgSocket.setSendBufferSize(m_bufferSize);
			
			if(m_logServerAddress!=null) {
				m_ipAddress = m_logServerAddress.getHostAddress();
			}
		} catch (SocketException se) {
			System.out.println("UDPLogger.initSocket: Unable to open" +
			" datagram socket--will retry later.  Caching log messages.");
			retval = false;
		} catch(java.net.UnknownHostException uhe) {
			System.out.println("UDPLogger.initSocket: Unable to determine host IP" +
			" address--will retry later.  Caching log messages.");
			retval = false;
		}
		return retval;
	}
	
	
	 public static void main(String args[]){
	  
	 }

}
