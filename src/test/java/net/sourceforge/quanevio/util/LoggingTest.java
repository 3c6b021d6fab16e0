/*
 * Checks the logging helpers built on log4j. LoggingInitializer.init reads the file that
 * log4j.configuration names and succeeds only once. LogUtil configures the console logger with
 * property overrides. LogContext writes and clears prefixed MDC entries, and MemUtil.doGC logs
 * memory before and after a collection.
 */
package net.sourceforge.quanevio.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoggingTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void initConfiguresFromFileOnceOnly() throws Exception {
		File config = new File(folder.getRoot(), "log4j.properties");
		System.setProperty("log4j.configuration", config.toURI().toString());
		try {
			// The file does not exist yet, so init returns false.
			assertFalse(LoggingInitializer.init());
			FileWriter writer = new FileWriter(config);
			writer.write("log4j.rootLogger=WARN, A\nlog4j.appender.A=org.apache.log4j.ConsoleAppender\n"
					+ "log4j.appender.A.layout=org.apache.log4j.SimpleLayout\nlog4j.logger.logging.test=DEBUG\n");
			writer.close();
			// Once the file is written, init configures from it and returns true.
			assertTrue(LoggingInitializer.init());
			assertEquals(Level.DEBUG, Logger.getLogger("logging.test").getLevel());
			// A further call throws, because configuration has already been done.
			assertThrows(IllegalStateException.class, () -> LoggingInitializer.init());
		} finally {
			System.clearProperty("log4j.configuration");
		}
	}

	@Test
	public void logUtilAndLogContext() {
		new LogUtil().setAlways(true).setProperty("log4j.logger.logutil.test", "ERROR").configureConsoleLogger();
		assertEquals(Level.ERROR, Logger.getLogger("logutil.test").getLevel());

		// MDC values carry prefixes: tick 42 is stored as "t42" and id 7 as "M7".
		LogContext.setTickCount(42);
		LogContext.setId(7);
		assertEquals("t42", MDC.get(LogContext.TICK_COUNT));
		assertEquals("M7", MDC.get(LogContext.ID));
		LogContext.clearAll();
		assertNull(MDC.get(LogContext.TICK_COUNT));
		assertNull(MDC.get(LogContext.ID));
	}

	@Test
	public void doGCLogsMemoryFreed() {
		StringWriter log = new StringWriter();
		Logger logger = Logger.getLogger(MemUtil.class);
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		logger.addAppender(appender);
		// INFO makes sure the doGC message passes whatever level other tests left on this logger.
		logger.setLevel(Level.INFO);
		try {
			MemUtil.doGC("collected");
		} finally {
			logger.removeAppender(appender);
		}
		// freed may be negative when memory grew between the two readings; (?s) lets the pattern
		// span the trailing line break.
		assertTrue(log.toString(), log.toString().matches("(?s)INFO - collected: memBefore: \\d+, memAfter: \\d+, freed: -?\\d+\\s*"));
	}
}
