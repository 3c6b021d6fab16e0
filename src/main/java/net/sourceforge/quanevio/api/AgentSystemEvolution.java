package net.sourceforge.quanevio.api;

import java.io.Serializable;

import net.sourceforge.quanevio.util.ExtendedProperties;

/**
 * This interface represents an evolution-rule object which always is part of
 * a <tt>AgentSystem</tt> object.
 * The evolution rules in an <tt>AgentSystemEvolution</tt> object affect all 
 * agents in a <tt>AgentSystem</tt> object, e.g. all agents have communication
 * capability. If a system must contain agents distinguished by class,
 * the system has to make this information available from outside so that the
 * evolution rules can act accordingly.
 *
 */
public interface AgentSystemEvolution extends Serializable
{
	/**
	 * Called once before any evolution can be started.
	 * This method can be implemented to prepare a system for being processed
	 * in a parallel computing environment.
	 * 
	 * @param system The <tt>AgentSystem</tt> object to be evolved.
	 * @param evolutionProps Optional evolution properties.
	 */
	void startEvolution(AgentSystem system, ExtendedProperties<String, String> evolutionProps);

	/**
	 * Called once after every possible evolution for the system has finished.
	 * This method can be implemented to process the result
	 * (e.g. gather the distributed results if the system is prepared for
	 * being processed in a parallel computing environment).
	 * 
	 * @param system The <tt>AgentSystem</tt> object to be evolved.
	 * @param evolutionProps Optional evolution properties.
	 */
	void finishEvolution(AgentSystem system, ExtendedProperties<String, String> evolutionProps);

	/**
	 * Called once before every evolution step.
	 * This method can be implemented to prepare a system for evolution,
	 * so that afterwards a number of evolveAgent() calls can be sent to
	 * partial systems.
	 * 
	 * @param system The <tt>AgentSystem</tt> object to be evolved.
	 */
	void startStep(AgentSystem system);

	/**
	 * Called once after every evolution step.
	 * This method can be implemented to process the partial results
	 * (e.g. gather the distributed results if the system is prepared for
	 * being processed in a parallel computing environment)
	 * 
	 * @param system The <tt>AgentSystem</tt> object to be evolved.
	 */
	void finishStep(AgentSystem system);
	
	/**
	 * Evolves the whole agent population of the system. This method must be
	 * implemented by concrete subclasses implementing the interface.
	 * 
	 * @param system The system whose agents will evolve.
	 */
	void evolveAgents(AgentSystem system);
	
	/**
	 * Determines whether the evolution of a specific instance of a system
	 * shall be terminated. This check is used by an executive environment
	 * to decide whether another evolution step shall be processed.
	 * 
	 * @param system The evolving system.
	 * @return <code>true</code> if the evolution of this system instance
	 *         shall be terminated, otherwise <code>false</code>.
	 */
	boolean shouldTerminate(AgentSystem system);

	/**
	 * Adds an <tt>EvolutionListener</tt> object to the list of registered listeners.
	 * 
	 * @param listener The listener to add.
	 * @return <tt>true</tt> if the listener was added, otherwise <tt>false</tt>
	 */
	boolean addEvolutionListener(EvolutionListener listener);

	/**
	 * Removes an <tt>EvolutionListener</tt> object from the list
	 * of registered listeners.
	 * 
	 * @param listener The listener to remove.
	 * @return <tt>true</tt> if the listener was found and removed, otherwise <tt>false</tt>
	 */
	boolean removeEvolutionListener(EvolutionListener listener);
	
	/**
	 * Checks whether this subclass is able to parallelize the evolution of
	 * agent systems. The alternative is the sequential processing of the
	 * agent systems.
	 * 
	 * @return <tt>true</tt> if parallelization is possible,
	 *  otherwise <tt>false</tt>.
	 */
	boolean isParallelizable();	
}
