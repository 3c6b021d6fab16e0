/*
 * Keeps a running int sum of boxed Integers for CircularDataWindow. Fill and reset values are 0,
 * and the update never returns null.
 */
package net.sourceforge.quanevio.util.datawindow;

public enum IntegerSumAggregator implements CircularDataWindow.ValueAggregator<Integer> {
	INSTANCE;

    @Override
    public Integer computeAggregateValue(Integer[] array) {
		int sum = 0;
		for (int i=0; i<array.length; ++i) {
			sum += array[i]; 
		}
		return sum;
	}

    @Override
    public Integer updateAggregateValue(Integer oldAggregate, Integer oldValue, Integer newValue) {
		// Unboxing throws NullPointerException on a null argument; overflow wraps.
		return oldAggregate - oldValue + newValue;
	}

    @Override
    public Class<Integer> getType() {
        return Integer.class;
    }

    @Override
    public Integer getFillValue() {
        return 0;
    }

    @Override
    public Integer getAggregateResetValue(int length) {
		return 0; 
	}

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }


}
