/*
 * Advances a WalkerSystem by one step: each walker's position gains stepSize times a Gaussian draw
 * from MathUtil, whose generator setSeed makes repeatable.
 */
package randomwalk;

import net.sourceforge.quanevio.api.AbstractSystemEvolution;
import net.sourceforge.quanevio.api.AgentSystem;
import net.sourceforge.quanevio.util.ExtendedProperties;
import net.sourceforge.quanevio.util.MathUtil;
import net.sourceforge.quanevio.util.QuaneVioException;

/**
 * Example evolution: each step moves every walker by a Gaussian step.
 */
public class WalkEvolution extends AbstractSystemEvolution
{
	private static final long serialVersionUID = 1L;

	public WalkEvolution(ExtendedProperties<String, String> extProps) throws QuaneVioException
	{
		super(extProps);
	}

	@Override
	public void evolveAgents(AgentSystem system)
	{
		WalkerSystem walkers = (WalkerSystem) system;
		// The writes land in the system's own array, because getPositions returns the field
		// itself.
		double[] positions = walkers.getPositions();
		for(int i = 0; i < positions.length; i++) {
			positions[i] += walkers.getStepSize() * MathUtil.xNextGaussian();
		}
	}
}
