package com.evtario.LogModule;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * The LogModule's log client: writes one line a message through log4j to the file
 * <appName>.log, rolled over at the size given.
 */
public class N2BB_LogClient {

	private static final Logger log = Logger.getLogger(N2BB_LogClient.class);

	private static N2BB_LogClient instance = null;

	private final Logger logger;

	private N2BB_LogClient(String appName, int size) {
		logger = Logger.getLogger(N2BB_LogClient.class.getName() + "." + appName);
		// The lines go to the application's file only, not to the console as well.
		logger.setAdditivity(false);
		logger.removeAllAppenders();
		try {
			RollingFileAppender appender = new RollingFileAppender(new PatternLayout("%d{ISO8601} %m%n"), appName + ".log");
			appender.setMaximumFileSize(size);
			logger.addAppender(appender);
		} catch (IOException e) {
			log.error("Unable to open " + appName + ".log", e);
		}
	}

	/**
	 * Sets the client up for the application; instance() returns it from then on.
	 */
	public static synchronized N2BB_LogClient instance(String appName, int size) {
		instance = new N2BB_LogClient(appName, size);
		return instance;
	}

	public static synchronized N2BB_LogClient instance() {
		if (instance == null) {
			instance = new N2BB_LogClient("LogModule", 1024*1024);
		}
		return instance;
	}

	public void logMessage(String text, int level) {
		logger.info(level + " " + text);
	}

	public void logMessage(String className, String method, String text, int level) {
		logger.info(level + " " + className + "." + method + " " + text);
	}
}
