/*
 * Forces repeated finalization and garbage collection and logs the change in free heap.
 */
package net.sourceforge.quanevio.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MemUtil {
	private static final Log log = LogFactory.getLog(MemUtil.class);

	/**
	 * MemUtil has only static methods and must not be instantiated.
	 */
	private MemUtil() {
		throw new AssertionError();
	}

	public static void doGC(String msg) {
		long memBefore = Runtime.getRuntime().freeMemory();
		// Five rounds of pause, finalization and gc() are run because a single gc() is only a
		// request; an interrupted sleep is logged and the loop continues.
		for (int i = 0; i < 5; i++) {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				log.error("Sleep interrupted.", e);
			}
			Runtime.getRuntime().runFinalization();
			System.gc();
		}
		long memAfter = Runtime.getRuntime().freeMemory();
		log.info(msg + ": memBefore: " + memBefore + ", memAfter: " + memAfter + ", freed: " + (memAfter - memBefore));
	}

}
