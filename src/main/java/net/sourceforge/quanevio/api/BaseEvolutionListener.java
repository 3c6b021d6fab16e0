package net.sourceforge.quanevio.api;

import net.sourceforge.quanevio.util.ExtendedProperties;

/**
 * Base class for evolution-listener objects.
 * This class implements the <tt>EvolutionListener</tt> interface
 * but does not implement any action.
 * 
 *
 */
public class BaseEvolutionListener implements EvolutionListener
{
	private static final long serialVersionUID = 1L;
	
	protected final ExtendedProperties<String, String> extProps;
	
	/**
	 * Constructs a listener object given all evolution properties
	 * of an evolution process.
	 * 
	 * @param extProps The evolution properties
	 */
	public BaseEvolutionListener(ExtendedProperties<String, String> extProps)
	{
		this.extProps = extProps;
	}
	
	@Override
	public void jobBatchFinished(AgentSystem system)
	{
	}
	
	@Override
	public void jobBatchStarted(AgentSystem system, ExtendedProperties<String, String> evolutionProps)
	{
	}

	@Override
	public void evolutionStarted(AgentSystem system, ExtendedProperties<String, String> evolutionProps)
	{
	}

	@Override
	public void evolutionFinished(AgentSystem system, ExtendedProperties<String, String> evolutionProps)
	{
	}

	@Override
	public void stepStarted(AgentSystem system)
	{
	}

	@Override
	public void stepFinished(AgentSystem system)
	{
	}
	
	@Override
	public void agentEvolved(AgentSystem system, int agentIndex) {
		
	}
}
