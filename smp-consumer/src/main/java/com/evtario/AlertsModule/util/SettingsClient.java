package com.evtario.AlertsModule.util;

/**
 * The consumer's settings. Each is read once from the Java system property of its name, for
 * instance -DsmpListenPort=4491, and keeps its default where that is not set.
 */
public class SettingsClient {

	/** The UDP port the consumer receives on, the one UDPLogger sends to. */
	public static int smpListenPort = Integer.getInteger("smpListenPort", 4491);

	/** Workers that store the received messages; one keeps them in the order they came. */
	public static int smpConsumerThreads = Integer.getInteger("smpConsumerThreads", 1);

	/** Minutes between the sweeps of SessionKeyMap's reaper. */
	public static int smpReaperThreadInterval = Integer.getInteger("smpReaperThreadInterval", 180);

	/** Minutes a session key is kept before the reaper drops it. */
	public static int smpCacheExpireTimeout = Integer.getInteger("smpCacheExpireTimeout", 240);

	/** Receive buffer size, in bytes, of the consumer's socket. */
	public static int smpRcvBufferSize = Integer.getInteger("smpRcvBufferSize", 65536);

	/** The database smpDBWriter stores into; by default an H2 file, smp.mv.db in the working folder. */
	public static String smpDbUrl = System.getProperty("smpDbUrl",
			"jdbc:h2:./smp;MODE=Oracle;INIT=RUNSCRIPT FROM 'classpath:smp.sql'");

	public static String smpDbUser = System.getProperty("smpDbUser", "sa");

	public static String smpDbPassword = System.getProperty("smpDbPassword", "");

	/** Host of the Oracle database that UDPListener connects to. */
	public static String smpDbHost = System.getProperty("smpDbHost", "localhost");
}
