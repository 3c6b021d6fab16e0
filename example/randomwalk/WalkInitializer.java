/*
 * Hands out one WalkerSystem per parameter combination. The constructor multiplies the value
 * counts of all multivalued properties into the batch size. Each getNextAgentSystem call then
 * selects the next combination in the properties and reads walkers and stepSize from it.
 */
package randomwalk;

import net.sourceforge.quanevio.api.AgentSystem;
import net.sourceforge.quanevio.api.Initializer;
import net.sourceforge.quanevio.util.ExtendedProperties;
import net.sourceforge.quanevio.util.MultivaluedProperties;
import net.sourceforge.quanevio.util.QuaneVioException;

/**
 * Example initializer: one system per configuration of the parameter sweep.
 */
public class WalkInitializer implements Initializer
{
	private final MultivaluedProperties props;
	private final int jobCountInBatch;
	private int jobIndex = 0;

	public WalkInitializer(ExtendedProperties<String, String> extProps)
	{
		this.props = (MultivaluedProperties) extProps;
		// Starting at 1 makes the batch one job when no property is multivalued; lists of 2 and 3
		// values give 6.
		int count = 1;
		for(MultivaluedProperties.MultipleValue multipleValue: props.getMultipleValues()) {
			count *= multipleValue.getValues().length;
		}
		this.jobCountInBatch = count;
	}

	@Override
	public AgentSystem getNextAgentSystem() throws QuaneVioException
	{
		// Returns null once every index has been used.
		if(jobIndex >= jobCountInBatch) {
			return null;
		}
		// This must run before the getInt and getDouble reads so that they see this job's values.
		props.setParameterValues(jobIndex);
		return new WalkerSystem(props.getInt("walkers"), props.getDouble("stepSize"),
				jobIndex++, jobCountInBatch);
	}
}
