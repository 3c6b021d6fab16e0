/*
 * Starts SimpleExecEnv once for the whole class on a background thread with an effectively endless
 * iteration limit. It connects a RemoteConsole over RMI with retries and registers an exported
 * Listener for callbacks. The tests then run in name order against that one run: pause and step,
 * evaluation, registered scripts, and last terminateJob, which ends the run so the thread can be
 * joined.
 */
package net.sourceforge.quanevio.remote;

import static org.junit.Assert.*;

import java.io.File;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.sourceforge.quanevio.execenv.ExecEnvContext;
import net.sourceforge.quanevio.execenv.SimpleExecEnv;
import net.sourceforge.quanevio.execenv.TestModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

/**
 * Controls a running SimpleExecEnv over RMI on a free loopback port.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RemoteControlTest {

	/**
	 * The registered script increments this counter through its fully qualified name, so the
	 * script and the test share it in the same JVM.
	 */
	public static final AtomicInteger scriptRuns = new AtomicInteger();

	private static final TemporaryFolder folder = new TemporaryFolder();
	private static final Listener listener = new Listener();
	private static Thread runner;
	private static RemoteControl control;

	public static class Listener implements StateChangeListener {
		/**
		 * Callbacks arrive on RMI threads, so blocking queues let a test wait for each one with a
		 * timeout.
		 */
		final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
		final BlockingQueue<List<String>> scriptLists = new LinkedBlockingQueue<List<String>>();

		public void notifyPaused(boolean paused) { }
		public void notifyEvaluating(boolean evaluating) { }
		public void notifyEvaluationResult(String result) { results.add(result); }

		public void notifyScripts(Collection<Script> scripts) {
			List<String> names = new ArrayList<String>();
			for (Script script : scripts) {
				names.add(script.getName());
			}
			scriptLists.add(names);
		}
	}

	@BeforeClass
	public static void startSimulation() throws Exception {
		int port = TestModel.freePort();
		folder.create();
		TestModel.useProperties(new File(folder.getRoot(), "initializer.properties"),
				"remote.control.port=" + port, "maximum.iterations=2000000000");
		runner = new Thread(() -> SimpleExecEnv.main(new String[0]));
		runner.start();
		// The server comes up on the runner thread, so connecting is retried every 100 ms for
		// about 10 s; the 101st failure is rethrown.
		for (int attempt = 0; control == null; attempt++) {
			try {
				control = new RemoteConsole("localhost", port).getRemoteControl();
			} catch (Exception e) {
				if (attempt == 100) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
		// Cleared once the run is reachable, so the property does not leak into other test
		// classes.
		System.clearProperty("initializer.path");
		// Exporting makes the listener callable from the server over RMI; the cast only fits the
		// returned stub to the parameter type.
		control.registerListener((StateChangeListener) UnicastRemoteObject.exportObject(listener, 0));
	}

	@AfterClass
	public static void stop() throws Exception {
		// true unexports even if calls are still in progress.
		UnicastRemoteObject.unexportObject(listener, true);
		folder.delete();
	}

	private static int tick() {
		return ExecEnvContext.INSTANCE.getAgentSystem().getTickCount();
	}

	/**
	 * Polls for up to 5 s until the tick is reached, then always waits 200 ms more so that work
	 * after the step, such as registered scripts, can finish.
	 */
	private static void awaitTick(int tick) throws InterruptedException {
		for (int i = 0; i < 100 && tick() < tick; i++) {
			Thread.sleep(50);
		}
		Thread.sleep(200);
	}

	private static void awaitEvaluationEnd() throws Exception {
		// Waits up to 5 s so that the next startEvaluation does not meet one still running.
		for (int i = 0; i < 100 && control.isEvaluating().getResult(); i++) {
			Thread.sleep(50);
		}
	}

	@Test
	public void a_pauseStepRun() throws Exception {
		assertEquals(RemoteResult.ResultType.OK, control.pause().getType());
		assertTrue(control.isPaused().getResult());
		// A second pause while already paused is reported as ERROR.
		assertEquals(RemoteResult.ResultType.ERROR, control.pause().getType());
		// Gives a step already under way time to end, so the tick read next is stable.
		Thread.sleep(200);
		int tick = tick();
		assertTrue(control.step().getResult());
		awaitTick(tick + 1);
		// A single step advances exactly one tick and leaves the run paused.
		assertEquals(tick + 1, tick());
		assertTrue(control.isPaused().getResult());
		assertTrue(control.run().getResult());
		assertFalse(control.isPaused().getResult());
		awaitTick(tick + 10);
		assertTrue(tick() > tick + 1);
	}

	@Test
	public void b_evaluationResultReachesListener() throws Exception {
		assertTrue(control.startEvaluation("system.getClass().simpleName").getResult());
		// Evaluation runs asynchronously; its result arrives through notifyEvaluationResult with a
		// trailing newline.
		assertEquals("TestSystem\n", listener.results.poll(10, TimeUnit.SECONDS));
		awaitEvaluationEnd();
		assertTrue(control.startEvaluation("print 'partial'; throw new IllegalStateException('bad')").getResult());
		// A script that throws still sends a result, and the text holds the exception message.
		assertTrue(listener.results.poll(10, TimeUnit.SECONDS).contains("bad"));
		awaitEvaluationEnd();
		assertTrue(control.startEvaluation("1 + 1").getResult());
		assertEquals("2\n", listener.results.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void c_registeredScriptsRunAfterEachStep() throws Exception {
		listener.scriptLists.clear();
		// Registered scripts run after each step, so scriptRuns grows while the run is unpaused.
		assertTrue(control.registerScript("count", RemoteControlTest.class.getName() + ".scriptRuns.incrementAndGet()").getResult());
		control.pause();
		Thread.sleep(200);
		int runs = scriptRuns.get();
		assertTrue(runs > 0);
		int tick = tick();
		control.step();
		awaitTick(tick + 1);
		// One step runs the script exactly once.
		assertEquals(runs + 1, scriptRuns.get());
		control.run();

		assertTrue(control.registerScript("bad", "throw new IllegalStateException('bad')").getResult());
		// notifyScripts fires on every change, so earlier lists are drained until one holds bad.
		List<String> names = listener.scriptLists.poll(10, TimeUnit.SECONDS);
		while (names != null && !names.contains("bad")) {
			names = listener.scriptLists.poll(10, TimeUnit.SECONDS);
		}
		// The throwing script is expected to be dropped, which leaves only count.
		assertEquals(List.of("count"), listener.scriptLists.poll(10, TimeUnit.SECONDS));
		assertEquals(1, control.getRegisteredScripts().getResult().size());
		assertTrue(control.unregisterScript("count").getResult());
	}

	@Test(timeout = 20000)
	public void d_terminateJobEndsTheRun() throws Exception {
		assertTrue(control.terminateJob().getResult());
		// join returns once main has finished, which the 20 s timeout bounds.
		runner.join();
	}
}
