/*
 * Keeps a plain running sum of DoubleHolder values for CircularDataWindow. The update always
 * returns a new holder, never null, so the window never recomputes the whole array. Zero fill and
 * reset values mean a freshly filled window's zero aggregate matches its contents.
 */
package net.sourceforge.quanevio.util.datawindow;

/**
* Aggregates a window of wrapped Doubles
*/
public enum DoubleHolderSumAggregator implements CircularDataWindow.ValueAggregator<DoubleHolder> {
	INSTANCE;

    @Override
    public DoubleHolder computeAggregateValue(DoubleHolder[] array) {
		double sum = 0.0;
		for (int i=0; i<array.length; ++i) {
			sum += array[i].getValue();
		}
		return new DoubleHolder(sum);
	}

    @Override
    public DoubleHolder updateAggregateValue(DoubleHolder oldAggregate, DoubleHolder oldValue, DoubleHolder newValue) {
		// Removing the evicted value and adding the new one keeps the sum up to floating-point
		// rounding: aggregate 6, old 1 and new 4 give 9.
		double newAggregateValue = oldAggregate.getValue() - oldValue.getValue() + newValue.getValue();
		return new DoubleHolder(newAggregateValue);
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
    public Class<DoubleHolder> getType() {
        return DoubleHolder.class;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

}
