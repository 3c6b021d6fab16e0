package net.sourceforge.quanevio.api;

import net.sourceforge.quanevio.util.QuaneVioException;

/**
 * This interface represents an initializer for `AgentSystem` objects of the
 * simulation framework.
 *
 * `Initializer` objects can be used to initialize a set of `AgentSystem` objects.
 *
 * Every initializer instance must be initialized with a properties file which
 * defines all parameters needed for initialization.
 */
public interface Initializer
{
	/**
	 * Gets the next `AgentSystem` this initializer has initialized.
	 *
	 * @return An `AgentSystem` object or <tt>null</tt> if no more systems can be created
	 */
	AgentSystem getNextAgentSystem() throws QuaneVioException;
}
