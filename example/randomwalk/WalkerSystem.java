/*
 * Holds one random-walk job: walker positions that all start at 0, the step size, a tick counter
 * and the job's place in its batch. WalkEvolution moves the positions in place through
 * getPositions, and ResultListener reads getMeanSquaredDisplacement.
 */
package randomwalk;

import net.sourceforge.quanevio.api.AgentSystem;

/**
 * Example model: walkers on a line, all starting at 0.
 */
public class WalkerSystem implements AgentSystem
{
	private static final long serialVersionUID = 1L;

	private final double[] positions;
	private final double stepSize;
	private final int jobIndexInBatch;
	private final int jobCountInBatch;
	private int tickCount = 0;

	public WalkerSystem(int walkerCount, double stepSize, int jobIndexInBatch, int jobCountInBatch)
	{
		this.positions = new double[walkerCount];
		this.stepSize = stepSize;
		this.jobIndexInBatch = jobIndexInBatch;
		this.jobCountInBatch = jobCountInBatch;
	}

	public double[] getPositions()
	{
		// Returns the live array, so the caller's changes are the walkers' moves.
		return positions;
	}

	public double getStepSize()
	{
		return stepSize;
	}

	/**
	 * @return the mean of the squared distances from the start
	 */
	public double getMeanSquaredDisplacement()
	{
		// Positions are measured from the common start 0, so squaring gives the displacement;
		// positions 1 and -3 give (1+9)/2 = 5. With zero walkers this is 0/0, which is NaN.
		double sum = 0.0;
		for(double position: positions) {
			sum += position * position;
		}
		return sum / positions.length;
	}

	@Override
	public int getTickCount()
	{
		return tickCount;
	}

	@Override
	public int incrementTickCount()
	{
		// Pre-increment returns the new count, so the first call returns 1.
		return ++tickCount;
	}

	@Override
	public int getAgentCount()
	{
		return positions.length;
	}

	@Override
	public int getJobIndexInBatch()
	{
		return jobIndexInBatch;
	}

	@Override
	public int getJobCountInBatch()
	{
		return jobCountInBatch;
	}

	@Override
	public void evolutionStepFinished()
	{
	}
}
