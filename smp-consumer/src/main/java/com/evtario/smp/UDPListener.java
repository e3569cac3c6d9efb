/*
 * Opens an Oracle JDBC connection and a UDP listening channel, then runs as a thread that reads
 * datagrams without end and turns each payload into an SmpEvent. The constructor's order matters:
 * the driver is registered before connecting, the connection manager is created before the
 * listener is added, and the receive buffer is sized after the manager starts. The static helpers
 * build the thin-driver URL, register the driver and open a connection. The helpers report failure
 * by printing or returning null rather than throwing.
 */
package com.evtario.smp;

import com.evtario.AlertsModule.util.SettingsClient;
import com.evtario.common.socket.SocketData;
import com.evtario.common.socket.UDPConnectionManager;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.channels.DatagramChannel;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class UDPListener
    extends Thread
{

    private DatagramSocket            dataSocket;
    private int                       packetLength          = 2048;
    private Logger                    logger                = Logger.getLogger( UDPListener.class );

    String                            ip;
    /**
     * Null if getConnection failed, since that helper returns null instead of throwing.
     */
    java.sql.Connection               c;
    private UDPConnectionManager      udpConnectionMgr;
    private DatagramChannel           channel;

    public UDPListener( String ipAddress, int aPort, int rcvBufferSize )
        throws Exception
    {
        logger.info( "UDPListener starting - requested socket receive buffer size... "
                + rcvBufferSize );
        // Registering first lets DriverManager resolve the oracle thin URL in the next call.
        registerDriver();
        // Host comes from SettingsClient; port 1521 and SID "BMS" are fixed.
        c = getConnection(
                                 buildURL( SettingsClient.smpDbHost, "1521", "BMS" ),
                                 "bms",
                                 "DB_PASSWORD_PLACEHOLDER" );
        ip = ipAddress;
        try
        {
            udpConnectionMgr = new UDPConnectionManager();
        }
        catch ( IOException ex2 )
        {
            ex2.printStackTrace();
        }
        try
        {
            // InetSocketAddress with only a port binds the wildcard address, so datagrams to any
            // local interface on aPort are accepted.
            channel = udpConnectionMgr
                    .addListener( new InetSocketAddress( aPort ) );
        }
        catch ( IOException ex )
        {
            ex.printStackTrace();
        }
        try
        {
            udpConnectionMgr.start();
            // The size is a request to the operating system, which may apply a different value.
            channel.socket().setReceiveBufferSize( rcvBufferSize );
        }
        catch ( SocketException ex1 )
        {
            ex1.printStackTrace();
        }
    }

    public void run()
    {
        logger.info( "UDPListener thread running" );
        try
        {
            SocketData sd = null;
            try
            {

                // The loop ends only when read or SmpEvent throws; the thread then logs a fatal
                // message and finishes.
                while ( true )
                {
                    sd = udpConnectionMgr.read();
                    byte[] b = sd.data.array();
                    // Decodes the whole backing array of the buffer with the platform default
                    // charset.
                    String smpObj = new String( b, 0, b.length );
                    // The SmpEvent is built only for what its constructor does; no reference is
                    // kept.
                    new SmpEvent( smpObj );
                }
            }
            catch ( Exception e )
            {
                logger.fatal( "UDPListener thread dying - " + e.getMessage(),
                              e );
                e.printStackTrace();
            }
        }
        catch ( Throwable e )
        {
            throw e;
        }
    }

    /**
     * Any failure, SQL or otherwise, gives null, so callers must check the result.
     */
    public static Connection getConnection( String url, String user,
                                              String pass )
    {
        try
        {
            return DriverManager.getConnection( url, user, pass );
        }
        catch ( SQLException sqe )
        {
            return null;
        }
        catch ( Exception e )
        {
            return null;
        }
    }

    public static String buildURL( String host, String port, String sid )
    {
        return "jdbc:oracle:thin:@" + host + ":" + port + ":" + sid;
    }

    /**
     * Loads the driver class by name and registers a new instance; failures are printed, not
     * thrown.
     */
    public static void registerDriver()
    {
        try
        {
            java.sql.DriverManager
                    .registerDriver(( Driver ) Class
                            .forName(
                                      "oracle.jdbc.driver.OracleDriver" )
                            .newInstance() );
        }
        catch ( Exception cnfe )
        {
            cnfe.printStackTrace();
        }
    }
}
