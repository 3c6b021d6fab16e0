package net.sourceforge.quanevio.util;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Allows to set up logging in compiled classes for quicker tests,
 * typically used in unit test.
 */
@SuppressWarnings("unused")
public class LogUtil {
	/**
	 * Collected log4j settings; nothing takes effect until configureConsoleLogger is called.
	 */
	private final Properties props = new Properties();
	private boolean always = false;
	
	public LogUtil() {
		// The root category names the CONSOLE appender defined below; setRootLevel rewrites it and
		// always keeps CONSOLE attached.
		setRootLevel("WARN");
		props.setProperty("log4j.appender.CONSOLE", "org.apache.log4j.ConsoleAppender");
		props.setProperty("log4j.appender.CONSOLE.layout", "org.apache.log4j.PatternLayout");
		props.setProperty("log4j.appender.CONSOLE.layout.ConversionPattern", "%d{dd.MM.yyyy HH:mm:ss,SSS} [%t] %-5p %c %x - %m%n");
		// Loggers under net.sourceforge.quanevio log at INFO even while the root level is WARN.
		props.setProperty("log4j.logger.net.sourceforge.quanevio", "INFO");
	}
	
	/**
	 * Sets whether the logger should always reconfigure log4j.
	 * 
	 * @param always whether the logger should always reconfigure log4j
	 * @return this object
	 */
	public LogUtil setAlways(boolean always) {
		this.always = always;
		return this;
	}

	/**
	 * Sets root logging level.
	 * 
	 * @param rootLevel WARN, INFO, DEBUG
	 * @return this object
	 */
	public LogUtil setRootLevel(String rootLevel) {
		props.setProperty("log4j.rootCategory", rootLevel + ",CONSOLE");
		return this;
	}
	
	/**
	 * Sets arbitrary property.
	 * @return this object
	 */
	public LogUtil setProperty(String key, String value) {
		props.setProperty(key, value);
		return this;
	}
	
	/**
	 * Configures a console logger from the collected properties.
	 * Typically, the logger can be configured in the setUpClass() method of a unit test:
	 * @BeforeClass
	 * public void setUpClass() {
	 *    new LogUtil()
	 *       .setRootLevel("WARN")
	 *       .setProperty("log4j.logger.net.sourceforge.quanevio.vaycs", "INFO")
	 *       .configureConsoleLogger();
	 * }
	 */
	public void configureConsoleLogger() {
		// Do not reconfigure logging if there already are appenders attached, unless always is set.
		if (always || !Logger.getRootLogger().getAllAppenders().hasMoreElements()) {
			// Reached when always is set or the root logger has no appenders yet.
			PropertyConfigurator.configure(props);
		}
	}
}
