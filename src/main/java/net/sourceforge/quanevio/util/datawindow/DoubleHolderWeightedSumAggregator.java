/*
 * Keeps a geometrically weighted sum of DoubleHolder values for CircularDataWindow: the newest
 * value has weight 1, each older one is multiplied by beta, and the oldest of windowSize values
 * gets weight alpha. The full computation and the incremental update share these weights. Zero
 * fill and reset values start the aggregate at zero.
 */
package net.sourceforge.quanevio.util.datawindow;

public class DoubleHolderWeightedSumAggregator implements CircularDataWindow.ValueAggregator<DoubleHolder> {

    private static final long serialVersionUID = 1L;

    private final int windowSize;
	private final double alpha;
	private final double beta;

	public DoubleHolderWeightedSumAggregator(int windowSize, double alpha) {
		if (alpha <= 0.0)
			throw new IllegalArgumentException("Invalid value for alpha: " + alpha);
		if (windowSize <= 1)
			throw new IllegalArgumentException("Invalid value for windowSize: " + windowSize);

		this.windowSize = windowSize;
		this.alpha = alpha;
		// Because beta raised to windowSize-1 equals alpha, the oldest slot's weight is exactly
		// alpha; windowSize 1 would divide by zero here, which the constructor's check rules out.
		this.beta = Math.pow(alpha, 1.0/(windowSize-1));
	}

    @Override
    public DoubleHolder computeAggregateValue(DoubleHolder[] array) {
		if (array.length != windowSize)
			throw new IllegalArgumentException("Invalid array length: " + array.length + ". Expected: " + windowSize);

		double sum = 0.0;
		for (int i=0; i<array.length; ++i) {
			sum = beta*sum + array[i].getValue();
		}
		return new DoubleHolder(sum);
	}

    @Override
    public DoubleHolder updateAggregateValue(DoubleHolder oldAggregate, DoubleHolder oldValue, DoubleHolder newValue) {
		// Drops the oldest term, ages the rest by one step and adds the new value at weight 1.
		// With windowSize 3 and alpha 0.25, beta is 0.5; values 1,2,3 give 4.25, and inserting 4
		// gives 0.5*(4.25-0.25)+4 = 6.
		double newAggregateValue = beta*(oldAggregate.getValue() - alpha*oldValue.getValue()) + newValue.getValue();
		return new DoubleHolder(newAggregateValue);
	}

    @Override
    public Class<DoubleHolder> getType() {
        return DoubleHolder.class;
    }

    @Override
    public DoubleHolder getFillValue() {
        return new DoubleHolder(0.0);
    }

    @Override
    public DoubleHolder getAggregateResetValue(int length) {
        return new DoubleHolder(0.0);
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

}
