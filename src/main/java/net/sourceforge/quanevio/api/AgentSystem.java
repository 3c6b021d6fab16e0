package net.sourceforge.quanevio.api;

import java.io.Serializable;

/**
 * This interface represents an agent-based system with a number of agents.
 *
 */
public interface AgentSystem extends Serializable
{
	/**
	 * Gets the number of calls to the evolveAgent() method of an
	 * <tt>AgentSystemEvolution</tt> object.
	 * 
	 * Calling this method is not synchronized, i.e. the result can be invalid
	 * in parallel applications.
	 * 
	 * @return The number of calls to the evolveAgent() method.
	 */
	int getTickCount();

	/**
	 * Increments the number of calls to the evolveAgent() method
	 * of an <tt>AgentSystemEvolution</tt> object.
	 * 
	 * @return The incremented number of calls to the evolveAgent() method.
	 */
	int incrementTickCount();

	/**
	 * Gets the number of agents living in the system.
	 * 
	 * @return The number of agents.
	 */
	int getAgentCount();

	/**
	 * Gets the index of the this system for this run of a simulation batch.
	 * 
	 * @return The job's index in the batch
	 */
	int getJobIndexInBatch();

	/**
	 * Gets the total job count of the simulation batch.
	 * 
	 * @return The total job count
	 */
	int getJobCountInBatch();
	
	/**
	 * Called from an <tt>AgentSystemEvolution</tt> if an evolution step
	 * has finished. This method can be implemented to finish things which
	 * need to be finished only once after an evolution step.
	 * 
	 */
	void evolutionStepFinished();
}
