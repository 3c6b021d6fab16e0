/*
 * Provides the shared lifecycle of an agent system evolution. The constructor builds listeners
 * from numbered property keys. startEvolution records per-system wall-clock and CPU start times,
 * and each lifecycle hook forwards its event to the listeners in registration order.
 * shouldTerminate checks those start times and the tick count against three limits held in static
 * fields, so every instance in the JVM shares them.
 */
package net.sourceforge.quanevio.api;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import net.sourceforge.quanevio.util.QuaneVioException;
import net.sourceforge.quanevio.util.ExtendedProperties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Abstract base class for system evolution objects.
 *
 */
public abstract class AbstractSystemEvolution implements AgentSystemEvolution
{
	private static final long serialVersionUID = 1L;
	
	private static final Log log = LogFactory.getLog(AbstractSystemEvolution.class);
	
	/**
	 * A limit of zero or below is disabled, since shouldTerminate tests only values above zero; -1
	 * is the default.
	 */
	protected static int maximumIterations = -1;
	protected static int maximumRunMillis = -1;
	protected static long maximumCPUNanos = -1;

	private static final String LISTENER_CLASS_REGEX = 
			"system\\.evolution\\.listener\\.class\\.[0-9]+";

	/**
	 * Length of the key prefix, so substring past it leaves only the index, e.g.
	 * 'system.evolution.listener.class.12' yields '12'.
	 */
	private static final int LISTENER_CLASS_PREFIX_LEN =
			"system.evolution.listener.class.".length();

	protected final Collection<EvolutionListener> listeners = new ArrayList<>();

	protected final ExtendedProperties<String, String> extProps;

	/**
	 * Entries live from startEvolution to finishEvolution; without one, shouldTerminate only logs
	 * a warning and skips that time limit.
	 */
	protected final Map<AgentSystem, Long> startTimes = new HashMap<>();
	
	protected final Map<AgentSystem, Long> startCPUTimes = new HashMap<>();

	/**
	 * Constructs an <tt>AgentSystemEvolution</tt> object.
	 * 
	 * @param extProps
	 *            The extended properties
	 */
	public AbstractSystemEvolution(ExtendedProperties<String, String> extProps) throws QuaneVioException
	{
		this.extProps = extProps;
		
		ThreadMXBean bean = ManagementFactory.getThreadMXBean();
		// Fails early when a CPU limit is already set but the JVM cannot report per-thread CPU
		// time, which shouldTerminate relies on.
		if(maximumCPUNanos > 0 && !bean.isCurrentThreadCpuTimeSupported()) {
			throw new QuaneVioException("maximum.cpu.seconds is set, but " +
					"this JVM implementation does not support getting CPU times");
		}		
		
		// First the listener class names are collected in a map sorted by
		// their index. Afterwards the constructors are called and the
		// listeners added in index order.
		//
		SortedMap<Integer, String> listenerClassNames = new TreeMap<>();
		
		for(String key: extProps.getMatchingKeys(LISTENER_CLASS_REGEX)) {
			int index;
			try {
				// The regex admits only digits, but a digit run too long for an int still throws
				// NumberFormatException, reported with the full key.
				index = Integer.parseInt(key.substring(LISTENER_CLASS_PREFIX_LEN));
			} catch (NumberFormatException e) {
				throw new QuaneVioException("Invalid listener index: " + key, e);
			}
			String className = extProps.getString(key, null);
			// Two keys that parse to the same index, e.g. '.1' and '.01', keep only the class name
			// put last.
			listenerClassNames.put(index, className);
		}
		// TreeMap values come out in ascending numeric index, so listener 2 is added and notified
		// before listener 10.
		for(String className: listenerClassNames.values()) {
			try {
				Class<?> listenerClass = Class.forName(className);
				@SuppressWarnings("unchecked")
				Constructor<EvolutionListener> listenerCtor = 
						(Constructor<EvolutionListener>)
						listenerClass.getConstructor(ExtendedProperties.class);
				// Each listener class needs a public constructor taking ExtendedProperties; a
				// missing class or constructor, or one that throws, aborts construction.
				EvolutionListener listener = listenerCtor.newInstance(extProps);
				addEvolutionListener(listener);
				log.debug("Listener " + className + " added.");
			} catch (Exception e) {
				throw new QuaneVioException("Cannot create listener of type " + 
						className, e);
			}
		}
	}

	@Override
	public void startEvolution(AgentSystem system, ExtendedProperties<String, String> evolutionProps)
	{
		// Wall-clock and CPU start times are recorded per system;
		// system.getTickCount() is not used as start time here.
		//
		
		long startTime = System.currentTimeMillis();
		startTimes.put(system, startTime);

		ThreadMXBean bean = ManagementFactory.getThreadMXBean();
		// This is the calling thread's CPU time, so the CPU limit is meaningful only when the same
		// thread later calls shouldTerminate.
		long startCPUTime = bean.getCurrentThreadCpuTime();
		startCPUTimes.put(system, startCPUTime);
		
		for(EvolutionListener listener: listeners) {

			// Batch start fires only for the system at index 0, before that listener's
			// evolutionStarted.
			if(system.getJobIndexInBatch() == 0) {
				listener.jobBatchStarted(system, evolutionProps);
			}
			listener.evolutionStarted(system, evolutionProps);
		}
	}

	@Override
	public void finishEvolution(AgentSystem system, ExtendedProperties<String, String> evolutionProps)
	{
		for(EvolutionListener listener: listeners) {
			listener.evolutionFinished(system, evolutionProps);
			// With 3 jobs in the batch, the system at index 2 also fires jobBatchFinished, after
			// evolutionFinished on the same listener.
			if(system.getJobIndexInBatch() == system.getJobCountInBatch() - 1) {
				listener.jobBatchFinished(system);
			}
		}
		
		startTimes.remove(system);
		startCPUTimes.remove(system);
	}

	@Override
	public void startStep(AgentSystem system)
	{
		for(EvolutionListener listener: listeners) {
			listener.stepStarted(system);
		}
	}

	@Override
	public void finishStep(AgentSystem system)
	{
		system.evolutionStepFinished();

		for(EvolutionListener listener: listeners) {
			listener.stepFinished(system);
		}
	}

	@Override
	public boolean shouldTerminate(AgentSystem system)
	{
		boolean terminate = false;
		
		// Limits are tried in the order wall time, CPU time, iterations; once one is reached the
		// later ones are skipped.
		if(maximumRunMillis > 0) {
			Long startTime = startTimes.get(system);
			if(startTime == null) {
				log.warn("startTime unknown for current " +
						system.getClass().getSimpleName());
			} else {
				// E.g. with a limit of 5000 ms, a start at 1000 and now 6000: 5000 >= 5000
				// terminates.
				if(System.currentTimeMillis() - startTime >= maximumRunMillis) {
					// Wall time exceeded
					terminate = true;
				}
			}
		}
		if(!terminate && maximumCPUNanos > 0) {
			Long startCPUTime = startCPUTimes.get(system);
			if(startCPUTime == null) {
				log.warn("startCPUTime unknown for current " +
						system.getClass().getSimpleName());
			} else {
				ThreadMXBean bean = ManagementFactory.getThreadMXBean();
				long currentCPUTime = bean.getCurrentThreadCpuTime();
				if(currentCPUTime - startCPUTime >= maximumCPUNanos) {
					// CPU time exceeded
					terminate = true;
				}
			}			
		}
		if(!terminate) {
			// With a limit of 3, the system stops once its tick count reaches 3.
			terminate = maximumIterations > 0 && 
					system.getTickCount() >= maximumIterations;
		}
		return terminate;
	}
	
	@Override
	public boolean isParallelizable()
	{
		return false;
	}
	
	@Override
	public boolean addEvolutionListener(EvolutionListener listener)
	{
		return listeners.add(listener);
	}

	@Override
	public boolean removeEvolutionListener(EvolutionListener listener)
	{
		return listeners.remove(listener);
	}
	
	public static void setMaximumIterations(int maximumIterations) {
		AbstractSystemEvolution.maximumIterations = maximumIterations;
		log.debug("maximumIterations set to: " + maximumIterations);
	}
	
	public static void setMaximumRunMillis(int maximumRunMillis) {
		AbstractSystemEvolution.maximumRunMillis = maximumRunMillis;
		log.debug("maximumRunMillis set to: " + maximumRunMillis);
	}
	
	public static void setMaximumCPUNanos(long maximumCPUNanos) {
		AbstractSystemEvolution.maximumCPUNanos = maximumCPUNanos;
		log.debug("maximumCPUNanos set to: " + maximumCPUNanos);
	}
}
