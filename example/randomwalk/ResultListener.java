/*
 * Logs one info line when a system's evolution finishes: the job's place in the batch, the current
 * values from the multivalued properties, and the walkers' mean squared displacement after the
 * ticks run.
 */
package randomwalk;

import net.sourceforge.quanevio.api.AgentSystem;
import net.sourceforge.quanevio.api.BaseEvolutionListener;
import net.sourceforge.quanevio.util.ExtendedProperties;
import net.sourceforge.quanevio.util.MultivaluedProperties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Example listener: logs one result line per system.
 */
public class ResultListener extends BaseEvolutionListener
{
	private static final long serialVersionUID = 1L;

	private static final Log log = LogFactory.getLog(ResultListener.class);

	public ResultListener(ExtendedProperties<String, String> extProps)
	{
		super(extProps);
	}

	@Override
	public void evolutionFinished(AgentSystem system, ExtendedProperties<String, String> evolutionProps)
	{
		// Both casts throw ClassCastException unless the framework passes a WalkerSystem and the
		// listener was built with MultivaluedProperties.
		WalkerSystem walkers = (WalkerSystem) system;
		MultivaluedProperties props = (MultivaluedProperties) extProps;
		// The job index is zero-based, so the first of four jobs logs as 1/4.
		log.info("Result " + (system.getJobIndexInBatch() + 1) + "/" + system.getJobCountInBatch() +
				" " + props.getCurrentMultivals() + " " + props.getCurrentCompvals() +
				": mean squared displacement after " + system.getTickCount() + " steps: " +
				walkers.getMeanSquaredDisplacement());
	}
}
