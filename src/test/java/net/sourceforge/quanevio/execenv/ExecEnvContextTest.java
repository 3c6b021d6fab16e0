/*
 * Checks ExecEnvContext, the shared singleton, against its listeners. It tests that set, remove
 * and clear reach a registered listener and stop reaching it after unregistering. It also tests
 * that GroovySpy, once registered, sees context entries as script variables.
 */
package net.sourceforge.quanevio.execenv;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.script.ScriptException;

import net.sourceforge.quanevio.remote.GroovySpy;

import org.junit.Test;

public class ExecEnvContextTest {

	@Test
	public void listenersSeeEverySetRemoveAndClear() {
		final List<String> seen = new ArrayList<String>();
		ExecEnvContextListener listener = new ExecEnvContextListener() {
			public void notifySet(String key, Object value) {
				seen.add("set " + key + "=" + value);
			}

			public void notifyRemove(String key) {
				seen.add("remove " + key);
			}

			public void notifyClear() {
				seen.add("clear");
			}
		};
		// INSTANCE is shared by all tests, so each listener is unregistered in finally to keep it
		// out of later tests.
		ExecEnvContext context = ExecEnvContext.INSTANCE;
		context.registerListener(listener);
		try {
			assertNull(context.set("k", 1));
			// set and remove return the previous value, and set returns null for a new key.
			assertEquals(1, context.set("k", 2));
			assertEquals(2, context.remove("k"));
			context.clear();
		} finally {
			context.unregisterListener(listener);
		}
		// These changes come after unregistering, so they must not appear in seen.
		context.set("k", 3);
		context.remove("k");
		assertEquals(List.of("set k=1", "set k=2", "remove k", "clear"), seen);
	}

	@Test
	public void groovySpySeesContextValues() throws Exception {
		ExecEnvContext context = ExecEnvContext.INSTANCE;
		context.registerListener(GroovySpy.INSTANCE);
		try {
			context.set("answer", 41);
			// The expected texts show that evaluate returns the value's text when nothing is
			// printed, and only the printed text when something is.
			assertEquals("42\n", GroovySpy.INSTANCE.evaluate("answer + 1"));
			assertEquals("printed\n", GroovySpy.INSTANCE.evaluate("println 'printed'; answer"));
			context.remove("answer");
			// Once removed, the variable is undefined in the script, so evaluating it throws.
			assertThrows(ScriptException.class, () -> GroovySpy.INSTANCE.evaluate("answer"));
		} finally {
			context.unregisterListener(GroovySpy.INSTANCE);
		}
	}
}
