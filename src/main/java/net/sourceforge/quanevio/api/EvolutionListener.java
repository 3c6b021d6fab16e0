package net.sourceforge.quanevio.api;

import java.io.Serializable;
import java.util.EventListener;

import net.sourceforge.quanevio.util.ExtendedProperties;

/**
 * A listener interface for receiving action events during the evolution
 * of a system.
 * <p>
 * The class that is interested in processing any of these events
 * implements this interface, and the object created with that class is
 * registered with an <tt>AgentSystemEvolution</tt> object using
 * the <tt>AgentSystemEvolution.addEvolutionListener</tt> method.
 * When the evolution-related event occurs,
 * the related method of the listener object is then invoked.
 *
 */
public interface EvolutionListener extends EventListener, Serializable
{
	/**
	 * Called before a batch of simulations is executed.
	 * 
	 * @param system The system for which the event occurred.
	 * @param evolutionProps The evolution properties
	 */
	void jobBatchStarted(AgentSystem system, ExtendedProperties<String, String> evolutionProps);

	/**
	 * Called after a batch of simulations has finished.
	 * 
	 * @param system The system for which the event occurred.
	 */
	void jobBatchFinished(AgentSystem system);

	/**
	 * Called before a simulation is executed.
	 * 
	 * @param system The system for which the event occurred.
	 * @param evolutionProps Optional evolution properties.
	 */
	void evolutionStarted(AgentSystem system, ExtendedProperties<String, String> evolutionProps);

	/**
	 * Called after a simulation has finished.
	 * 
	 * @param system The system for which the event occurred.
	 * @param evolutionProps Optional evolution properties.
	 */
	void evolutionFinished(AgentSystem system, ExtendedProperties<String, String> evolutionProps);

	/**
	 * Called before an evolution step is executed.
	 * 
	 * @param system The system for which the event occurred.
	 */
	void stepStarted(AgentSystem system);

	/**
	 * Called after an evolution step has finished.
	 * 
	 * @param system The system for which the event occurred.
	 */
	void stepFinished(AgentSystem system);

	/**
	 * Called after the evolution of an agent has finished.
	 * 
	 * @param system The system for which the event occurred.
	 * @param agentIndex The index of the evolved agent.
	 */
	void agentEvolved(AgentSystem system, int agentIndex);
}
