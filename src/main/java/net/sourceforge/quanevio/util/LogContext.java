/*
 * Sets and removes log4j MDC entries for the current thread: an id stored as "M"+id and a tick
 * count stored as "t"+count.
 */
package net.sourceforge.quanevio.util;

import org.apache.log4j.MDC;

public class LogContext {
	public static final String ID = "ID";
	public static final String TICK_COUNT = "TICK";

	public static void setId(int id) {
		MDC.put(LogContext.ID, "M" + id);
	}

	public static void clearId() {
		MDC.remove(LogContext.ID);
	}

	public static void setTickCount(int tickCount) {
		MDC.put(LogContext.TICK_COUNT, "t" + tickCount);
	}

	public static void clearTickCount() {
		MDC.remove(LogContext.TICK_COUNT);
	}

	public static void clearAll() {
		clearId();
		clearTickCount();
	}
}
