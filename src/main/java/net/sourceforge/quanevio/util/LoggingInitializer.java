package net.sourceforge.quanevio.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.xml.DOMConfigurator;

public class LoggingInitializer {
	/**
	 * Watch interval in milliseconds: 10 * 1000 = 10 seconds between checks of the config file.
	 */
	private static final long INTERVAL = 10 * 1000;
	
	private static Logger logger = null;
	/**
	 * Set only after a file was configured, so a call that returned false can be repeated.
	 */
	private static boolean initialized = false;

	/**
	 * <p>
	 * Initializes logging.
	 * </p>
	 * <p>
	 * First, looks for system property <i>log4j.configuration</i> to find log4j configuration file.
	 * If it is not set, looks for file <i>log4j.xml</i> in the current directory.
	 * If it is not found, looks for file <i>log4j.properties</i> in the current directory.
	 * </p>
	 * <p>
	 * If file is found, then the corresponding configuration is loaded, and the checking thread
	 * is started with the interval of 10 seconds.
	 * </p>
	 * 
	 * @return true if config file is found
	 * @throws IllegalStateException if initialization method has been called before.
	 */
	public static synchronized boolean init() {
		// Initialization may be done only once.
		if (initialized) throw new IllegalStateException("Logging already initialized.");
		
		String fname = obtainConfigFileName();
		// The chosen name may not exist; an unreadable file means no configuration and a false
		// result.
		if (! new File(fname).canRead()) {
			return false;
		}
		
		if (fname.endsWith(".xml")) {
			// configureAndWatch also starts a log4j watchdog thread that rereads the file when it
			// changes.
			DOMConfigurator.configureAndWatch(fname, INTERVAL);
		} else {
			PropertyConfigurator.configureAndWatch(fname, INTERVAL);
		}
		
		initialized = true;

		logger = Logger.getLogger(LoggingInitializer.class);
		logger.info("Configuration file " + new File(fname).getAbsolutePath() + " read.");
		return true;
	}
	
	private static String obtainConfigFileName() {
		// first, look for system property
		String fname = System.getProperty("log4j.configuration");

		// if it has a scheme specified, use its file part
		try {
			// Only a value with a URL scheme such as file: yields a path; a bare path or an unset
			// property lands in the catch and falls back to the defaults.
			fname = new URL(fname).getFile();
		} catch (MalformedURLException e) {
			LogLog.error("Invalid value for system property 'log4j.configuration'. Trying log4j.xml and log4j.properties");
			fname = null;
		}

		// fall back to log4j.xml, then log4j.properties
		if (fname == null) {
			if ((new File("log4j.xml")).exists()) {
				fname = "log4j.xml";
			} else {
				// Returned even if absent; init checks readability.
				fname = "log4j.properties";
			}
		}

		return fname;
	}
}
