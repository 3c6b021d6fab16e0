/*
 * Supplies the minimal model the execution tests plug in. useProperties writes a properties file
 * that names Evolution and SweepInitializer and points initializer.path at it. SweepInitializer
 * yields one TestSystem per sweep combination, and Evolution leaves systems unchanged. Recorder
 * subclasses append each listener callback to the shared events list as name, event, job index and
 * tick.
 */
package net.sourceforge.quanevio.execenv;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sourceforge.quanevio.api.AbstractSystemEvolution;
import net.sourceforge.quanevio.api.AgentSystem;
import net.sourceforge.quanevio.api.BaseEvolutionListener;
import net.sourceforge.quanevio.api.Initializer;
import net.sourceforge.quanevio.util.ExtendedProperties;
import net.sourceforge.quanevio.util.MultivaluedProperties;
import net.sourceforge.quanevio.util.QuaneVioException;

/**
 * A tiny model for the tests: systems that only count their ticks, and listeners that record
 * the events.
 */
public class TestModel {

	/**
	 * Wrapped as a synchronized list because the simulation thread can add events while a test
	 * thread reads; tests clear it between runs.
	 */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Writes the initializer properties and points initializer.path at them.
	 */
	public static void useProperties(File file, String... lines) throws IOException {
		// The two class lines are written first, so a later line with the same key, as in the
		// unknown-initializer test, overrides them: Properties keeps the last value read.
		FileWriter writer = new FileWriter(file);
		writer.write("system.evolution.class=" + Evolution.class.getName() + "\n"
				+ "initializer.class=" + SweepInitializer.class.getName() + "\n");
		for (String line : lines) {
			writer.write(line + "\n");
		}
		writer.close();
		// This property stays set for the whole process until a caller clears it.
		System.setProperty("initializer.path", file.getPath());
	}

	/**
	 * A loopback port that is free at the time of the call.
	 */
	public static int freePort() throws IOException {
		// Port 0 lets the system pick a free port; closing the socket leaves that port for the
		// caller to bind.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	public static class TestSystem implements AgentSystem {
		private static final long serialVersionUID = 1L;
		private final int jobIndex;
		private final int jobCount;
		/**
		 * Marked volatile so that a tick written by the simulation thread is seen by a test thread
		 * polling getTickCount.
		 */
		private volatile int tickCount = 0;

		public TestSystem(int jobIndex, int jobCount) {
			this.jobIndex = jobIndex;
			this.jobCount = jobCount;
		}

		public int getTickCount() { return tickCount; }
		public int incrementTickCount() { return ++tickCount; }
		public int getAgentCount() { return 0; }
		public int getJobIndexInBatch() { return jobIndex; }
		public int getJobCountInBatch() { return jobCount; }
		public void evolutionStepFinished() { }
	}

	public static class Evolution extends AbstractSystemEvolution {
		private static final long serialVersionUID = 1L;

		public Evolution(ExtendedProperties<String, String> extProps) throws QuaneVioException {
			super(extProps);
		}

		/**
		 * Leaves the system unchanged, so the tests see only the framework's own tick and event
		 * handling.
		 */
		public void evolveAgents(AgentSystem system) { }
	}

	public static class SweepInitializer implements Initializer {
		private final MultivaluedProperties props;
		private final int jobCount;
		private int jobIndex = 0;

		public SweepInitializer(ExtendedProperties<String, String> extProps) {
			props = (MultivaluedProperties) extProps;
			// With no multivalued property the batch is one job; value.list.0.p=1,2 makes it two.
			int count = 1;
			for (MultivaluedProperties.MultipleValue values : props.getMultipleValues()) {
				count *= values.getValues().length;
			}
			jobCount = count;
		}

		public AgentSystem getNextAgentSystem() throws QuaneVioException {
			// Returning null after the last combination tells the caller that no systems are left.
			if (jobIndex >= jobCount) {
				return null;
			}
			// Selects the jobIndex-th combination before the system is built.
			props.setParameterValues(jobIndex);
			return new TestSystem(jobIndex++, jobCount);
		}
	}

	public static class Recorder extends BaseEvolutionListener {
		private static final long serialVersionUID = 1L;
		/**
		 * getClass() gives the runtime subclass, so events read "First ..." or "Second ...". Field
		 * initializers run before the constructor body, so the created event already has the name.
		 */
		private final String name = getClass().getSimpleName();

		public Recorder(ExtendedProperties<String, String> extProps) {
			super(extProps);
			// Recording creation lets the tests check the order in which listeners are built.
			events.add(name + " created");
		}

		private void record(String event, AgentSystem system) {
			// For example, job 1 at tick 0 records "First stepStarted 1@0".
			events.add(name + " " + event + " " + system.getJobIndexInBatch() + "@" + system.getTickCount());
		}

		public void jobBatchStarted(AgentSystem system, ExtendedProperties<String, String> evolutionProps) {
			record("jobBatchStarted", system);
		}

		public void jobBatchFinished(AgentSystem system) { record("jobBatchFinished", system); }

		public void evolutionStarted(AgentSystem system, ExtendedProperties<String, String> evolutionProps) {
			record("evolutionStarted", system);
		}

		public void evolutionFinished(AgentSystem system, ExtendedProperties<String, String> evolutionProps) {
			record("evolutionFinished", system);
		}

		public void stepStarted(AgentSystem system) { record("stepStarted", system); }
		public void stepFinished(AgentSystem system) { record("stepFinished", system); }
	}

	/**
	 * Two named subclasses let one run hold two listener classes whose events and creation order
	 * can be told apart.
	 */
	public static class First extends Recorder {
		private static final long serialVersionUID = 1L;

		public First(ExtendedProperties<String, String> extProps) { super(extProps); }
	}

	public static class Second extends Recorder {
		private static final long serialVersionUID = 1L;

		public Second(ExtendedProperties<String, String> extProps) { super(extProps); }
	}
}
