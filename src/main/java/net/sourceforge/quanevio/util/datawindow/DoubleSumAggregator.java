/*
 * Keeps a running sum of boxed Doubles for CircularDataWindow. The fill and reset values are both
 * 0.0, and the update never returns null.
 */
package net.sourceforge.quanevio.util.datawindow;

public enum DoubleSumAggregator implements CircularDataWindow.ValueAggregator<Double> {
	INSTANCE;

    @Override
    public Double computeAggregateValue(Double[] array) {
		double sum = 0.0;
		for (int i=0; i<array.length; ++i) {
			sum += array[i];
		}
		return sum;
	}

    @Override
    public Double updateAggregateValue(Double oldAggregate, Double oldValue, Double newValue) {
		// All three arguments are unboxed, so a null element throws NullPointerException.
		return oldAggregate - oldValue + newValue;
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
