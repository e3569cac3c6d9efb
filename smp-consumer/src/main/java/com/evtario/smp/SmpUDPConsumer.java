/*
 * Receives SMP text messages from the UDP consumer base, works out a session key and a numeric
 * message type for each, and hands a matching bean to a shared database writer. Both constructors
 * fetch the smpDBWriter singleton and initialise it with the settings client. processMessage first
 * parses the Session_ID field. It then gets a cached SessionKey from SessionKeyMap, or creates one
 * from the writer's session sequence. Finally it parses TYPE and picks one write call per known
 * type. The settings client in sc is shared by the writer's init and every SessionKeyMap lookup.
 */
package com.evtario.smp;

import com.evtario.AlertsModule.consumers.UDPConsumerBase;
import com.evtario.AlertsModule.util.SettingsClient;

import java.sql.Timestamp;

import org.apache.log4j.Logger;

public class SmpUDPConsumer
    extends UDPConsumerBase
{
    private static final Logger     log            = Logger.getLogger( SmpUDPConsumer.class );
    private static final String     MY_CLASS       = "SmpUDPConsumer";
    /**
     * Stays null when the package-private constructor is used, since only the public constructor
     * assigns it.
     */
    SettingsClient                  sc             = null;
    smpDBWriter                     dbWriter       = null;

    /**
     * Takes port and thread count directly; sc is never set here, so init and later SessionKeyMap
     * calls receive null.
     */
    SmpUDPConsumer( int port, Integer bufferSize, int threads )
        throws Exception
    {
        super( port, bufferSize, threads );
        dbWriter = getDBWriter();
        dbWriter.init( sc );
    }

    public SmpUDPConsumer( SettingsClient m_SClient, Integer rcvBufferSize )
        throws Exception
    {
        // Port and thread count come from static SettingsClient fields, not from the passed client
        // instance.
        super( SettingsClient.smpListenPort, rcvBufferSize, SettingsClient.smpConsumerThreads );
        // Must be assigned before init below so the writer sees the settings client.
        sc = m_SClient;
        dbWriter = getDBWriter();
        dbWriter.init( sc );
    }

    /**
     * Returns the shared writer, or null if instance() throws; the exception itself is not logged,
     * only a fixed message.
     */
    static smpDBWriter getDBWriter()
    {
        try
        {
            return smpDBWriter.instance();
        }
        catch ( Exception e )
        {
            log.error( "Exception while getting smpDBWriter instance." );
            return null;
        }
    }

    /**
     * Processes one SMP message: looks up the SessionKey for its dsmcc session id
     * through the SessionKeyMap and writes the message through the smpDBWriter
     * according to its type.
     */

    @Override
    protected void processMessage( Object[] obj )
        throws Exception
    {
        if ( log.isDebugEnabled() )
        {
            log.debug( "Entering processMessage()" );
            log.debug( "Message: " + ( String ) obj[ 1 ] );
            // Logs the queue size only when it is a multiple of 100, e.g. at 200 but not at 201,
            // to keep debug output small.
            if (messageQueue.getSize()%100 == 0)
                log.debug("smp logger message queue size... "+messageQueue.getSize());
        }
        // obj[0] holds the message length and obj[1] the text, matching how main fills the array.
        String msg = ( String ) obj[ 1 ];
        SessionKey sessionKey = null;
        // With no Session_ID field, sessionKey stays null; only the EVENT_COUNTER branch builds
        // its bean without a key.
        String sessionId = parseDsmccSessionId( msg );
        if ( sessionId != null )
            sessionKey = getSessionKey( sessionId );
        // parseType yields -1 when no type is found or it is not numeric, which lands in the
        // default branch.
        int type = parseType( msg );
        try
        {
            switch ( type )
            {
                case SmpEvent.SESSION_HISTORY: // Session
                    System.out.println( "Writing Session history" );
                    dbWriter.writeSessionHistory( new SessionHistoryBean( msg, sessionKey.getUniqueKey() ) );
                    break;
                case SmpEvent.SESSION_EVENT: // SessionEvent
                    System.out.println( "Writing Session Event" );
                    dbWriter.writeSessionEvent( new SessionEventBean( msg, sessionKey.getUniqueKey() ) );
                    break;
                case SmpEvent.SESSION_ERROR: // SessionError
                    System.out.println( "Writing Session Error" );
                    dbWriter.writeSessionError( new SessionErrorBean( msg, sessionKey.getUniqueKey() ) );
                    break;
                case SmpEvent.EVENT_COUNTER: // EventCounter
                    dbWriter.writeEventCounter( new EventCounterBean( msg ) );
                    break;
                default:
                    System.out.println( "Unknown type: " + type );
                    break;
            }
        }
        catch ( Exception e )
        {
            // Write failures are logged and swallowed so one bad message does not end processing.
            e.printStackTrace();
            log.error( "Error writing object ", e );
        }
        if ( log.isDebugEnabled() )
            log.debug( "Leaving processMessage()" );
    }

    /**
     * Builds one sample counter message without a Session_ID and runs it through processMessage,
     * so no key lookup happens.
     */
    public static void main( String args[] )
    {
        Object[] obj = new Object[ 2 ];
        try
        {
            String message = null;
            SmpUDPConsumer c = new SmpUDPConsumer( null, 1 );
            System.out.println( "TYPE=100" );
            message = "TYPE=100 EVENT=101 COUNT=1 TIMEKEY=2005012";
            obj[ 0 ] = Long.valueOf( message.length() );
            obj[ 1 ] = message;
            c.processMessage( obj );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads the value after "TYPE=" up to the next space or the end: "TYPE=100 EVENT=101" gives
     * "100". Without that field it takes the second space-delimited token, so "X 3 Y" gives "3"; a
     * message with no space gives -1.
     */
    private int parseType( String msg )
    {
        int spot = msg.indexOf( "TYPE=" );
        if ( spot != -1 )
        {
            int end = msg.indexOf( " ", spot );
            if ( end == -1 )
                end = msg.length();
            String typ = msg.substring( spot + 5, end );
            return parseTypeValue( typ );
        }
        else // no TYPE= field: take the second space-delimited token
        {
            System.out.println( "BCN " + msg );
            spot = msg.indexOf( " " );
            if ( spot == -1 )
            {
                log.error( "No message type found in message: " + msg );
                return -1;
            }
            // Searching from spot + 1 skips the first space so end marks the close of the second
            // token.
            int end = msg.indexOf( " ", spot + 1 );
            if ( end == -1 )
                end = msg.length();
            String typ = msg.substring( spot + 1, end );
            System.out.println( "typ = " + typ + " " + spot + " " + end );
            return parseTypeValue( typ );
        }
    }

    /**
     * Converts non-numeric text to -1 instead of letting NumberFormatException escape.
     */
    private int parseTypeValue( String typ )
    {
        try
        {
            return Integer.parseInt( typ );
        }
        catch ( NumberFormatException e )
        {
            log.error( "Invalid message type: " + typ );
            return -1;
        }
    }

    /**
     * This method parses the string passed in and returns the value of
     * Session_ID, up to the closing brace or the first semi-colon. This is
     * used to obtain the SessionKey.
     * 
     * @param s
     *            String to be searched
     * @return the value of the Session_ID, or null if none is found
     */

    private String parseDsmccSessionId( String s )
    {
        int spot = s.indexOf( "Session_ID=" );
        // When Session_ID= is absent spot is -1, which indexOf treats as 0; the spot check below
        // still returns null in that case.
        int end = s.indexOf( '}', spot );
        if ( spot > -1 && end > -1 )
        {
            // 11 is the length of "Session_ID=", and end is the closing brace, so the opening
            // brace is kept: "Session_ID={2367c0,host.sample(007)}" yields
            // "{2367c0,host.sample(007)", and the semicolon form is cut to the same string.
            String id = s.substring( spot + 11, end );
            // some SMP messages have dsmcc session ids like:
            // Session_ID={2367c0,host.sample(007)} and
            // Session_ID={2367c0,host.sample(007);host.sample(007)}
            // so I need to strip everything from the first semi-colon
            end = id.indexOf( ';' );
            if ( -1 != end )
            {
                id = id.substring( 0, end );
            }
            return id;
        }
        return null;
    }

    /**
     * Returns the cached key, or creates one from the writer's next session sequence stamped with
     * the current time and stores it, so later messages of that session share its unique key. If
     * the sequence call fails, nothing is stored and null is returned. Synchronized so the
     * contains-then-put runs as one step per consumer instance.
     */
    private synchronized SessionKey getSessionKey( String sessionId )
    {
        SessionKey sessionKey = null;
        if ( SessionKeyMap.getInstance( sc ).containsKey( sessionId ) )
        {
            sessionKey = SessionKeyMap.getInstance( sc ).getSessionKeyData( sessionId );
        }
        else
        {
            if ( log.isDebugEnabled() )
            {
                log.debug( "SessionKey not found for dsmccsessionid " + sessionId + " iterating map" );
                SessionKeyMap.getInstance( sc ).iterateDebug();
            }
            try
            {
                sessionKey = new SessionKey( dbWriter.getSessionSequence(), new Timestamp(
                        System.currentTimeMillis() ) );
                SessionKeyMap.getInstance( sc ).putSessionKeyData( sessionId, sessionKey );
            }
            catch ( Exception e )
            {
                log.error( "Error obtaining session sequence", e );
                System.out.println( "Error getting Session Sequence." );
            }
        }
        return sessionKey;
    }
}
