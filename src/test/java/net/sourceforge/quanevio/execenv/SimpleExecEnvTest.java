/*
 * Runs SimpleExecEnv end to end on TestModel, configured through a temporary properties file that
 * the initializer.path system property names. The tests check the listener event order over a
 * two-job sweep and that run and CPU time limits end a run. They also check that the remote
 * control port is freed and that an unknown initializer class makes construction fail.
 */
package net.sourceforge.quanevio.execenv;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.quanevio.util.QuaneVioException;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SimpleExecEnvTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void clearProperties() {
		// Both are static, process-wide state, so leftovers would leak into the next test.
		System.clearProperty("initializer.path");
		TestModel.events.clear();
	}

	@Test
	public void sweepEvolvesEachSystemUntilMaximumIterations() throws Exception {
		File file = new File(folder.getRoot(), "initializer.properties");
		// p has two values, which gives two jobs. Listener suffixes 10 and 2 test numeric order:
		// as strings "10" sorts first, yet the final assertion expects Second, with suffix 2, to
		// be created first.
		TestModel.useProperties(file, "remote.control.port=0", "maximum.iterations=2",
				"value.list.0.p=1,2",
				"system.evolution.listener.class.10=" + TestModel.First.class.getName(),
				"system.evolution.listener.class.2=" + TestModel.Second.class.getName());
		SimpleExecEnv.main(new String[0]);

		for (String name : new String[] {"First", "Second"}) {
			List<String> expected = new ArrayList<String>();
			expected.add(name + " jobBatchStarted 0@0");
			for (int job = 0; job < 2; job++) {
				expected.add(name + " evolutionStarted " + job + "@0");
				// The expected trace has three steps per job, at ticks 0, 1 and 2, each step
				// reporting the same tick at start and finish, and evolutionFinished at tick 2.
				for (int tick = 0; tick <= 2; tick++) {
					expected.add(name + " stepStarted " + job + "@" + tick);
					expected.add(name + " stepFinished " + job + "@" + tick);
				}
				expected.add(name + " evolutionFinished " + job + "@2");
			}
			// The batch end reports the last system, job 1 at tick 2.
			expected.add(name + " jobBatchFinished 1@2");
			List<String> recorded = new ArrayList<String>();
			for (String event : TestModel.events) {
				// Creation events are left out here and checked on their own below.
				if (event.startsWith(name + " ") && !event.endsWith("created")) {
					recorded.add(event);
				}
			}
			assertEquals(expected, recorded);
		}
		assertEquals(List.of("Second created", "First created"), TestModel.events.subList(0, 2));
	}

	@Test(timeout = 20000)
	public void runAndCpuTimeLimitsEndTheRun() throws Exception {
		File file = new File(folder.getRoot(), "initializer.properties");
		// No iteration limit is given, so each main call relies on its time limit to return before
		// the 20 second timeout.
		TestModel.useProperties(file, "remote.control.port=0", "maximum.run.seconds=0.2");
		SimpleExecEnv.main(new String[0]);
		TestModel.useProperties(file, "remote.control.port=0", "maximum.cpu.seconds=0.2");
		SimpleExecEnv.main(new String[0]);
	}

	@Test(timeout = 20000)
	public void cleanupReleasesTheRemoteControlPort() throws Exception {
		int port = TestModel.freePort();
		File file = new File(folder.getRoot(), "initializer.properties");
		TestModel.useProperties(file, "remote.control.port=" + port, "maximum.iterations=2");
		SimpleExecEnv.main(new String[0]);
		// Binding the same port again throws BindException if the run left it open.
		new ServerSocket(port).close();
	}

	@Test
	public void unknownInitializerClassIsRefused() throws Exception {
		File file = new File(folder.getRoot(), "initializer.properties");
		TestModel.useProperties(file, "remote.control.port=0", "initializer.class=no.such.Initializer");
		// The constructor wraps the ClassNotFoundException as the cause of its QuaneVioException.
		QuaneVioException e = assertThrows(QuaneVioException.class, () -> new SimpleExecEnv());
		assertTrue(e.getCause() instanceof ClassNotFoundException);
	}
}
