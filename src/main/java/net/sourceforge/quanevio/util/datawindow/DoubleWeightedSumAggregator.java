/*
 * Keeps a geometrically weighted sum of boxed Doubles for CircularDataWindow. The newest value has
 * weight 1, and the oldest of windowSize values has weight alpha, since beta is alpha's
 * (windowSize-1)-th root. The update and the full computation must share these weights.
 */
package net.sourceforge.quanevio.util.datawindow;

public class DoubleWeightedSumAggregator implements CircularDataWindow.ValueAggregator<Double> {

    private static final long serialVersionUID = 1L;

    private final int windowSize;
	private final double alpha;
	private final double beta;

	public DoubleWeightedSumAggregator(int windowSize, double alpha) {
		if (alpha <= 0.0)
			throw new IllegalArgumentException("Invalid value for alpha: " + alpha);
		if (windowSize <= 1)
			throw new IllegalArgumentException("Invalid value for windowSize: " + windowSize);

		this.windowSize = windowSize;
		this.alpha = alpha;
		this.beta = Math.pow(alpha, 1.0/(windowSize-1));
	}

    @Override
    public Double computeAggregateValue(Double[] array) {
		// The weights depend on the window size, so an array of any other length is rejected
		// rather than summed.
		if (array.length != windowSize)
			throw new IllegalArgumentException("Invalid array length: " + array.length + ". Expected: " + windowSize);

		double sum = 0.0;
		for (int i=0; i<array.length; ++i) {
			sum = beta*sum + array[i];
		}
		return sum;
	}

    @Override
    public Double updateAggregateValue(Double oldAggregate, Double oldValue, Double newValue) {
		// With windowSize 3 and alpha 0.25 (beta 0.5), aggregate 4.25 for 1,2,3 becomes
		// 0.5*(4.25-0.25)+4 = 6 when 4 replaces 1.
		return beta*(oldAggregate - alpha*oldValue) + newValue;
	}

    @Override
    public Class<Double> getType() {
        return Double.class;
    }

    @Override
    public Double getFillValue() {
        return 0.0;
    }

    @Override
    public Double getAggregateResetValue(int length) {
		return 0.0; 
	}

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

}
