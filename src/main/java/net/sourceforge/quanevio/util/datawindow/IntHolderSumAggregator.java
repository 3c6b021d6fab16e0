/*
 * Keeps a running int sum of IntHolder values for CircularDataWindow. The update always returns a
 * new holder, so the full recompute is never triggered. The fill and reset values are both zero.
 */
package net.sourceforge.quanevio.util.datawindow;

/**
* Aggregates a window of wrapped Integers
*/
public enum IntHolderSumAggregator implements CircularDataWindow.ValueAggregator<IntHolder> {
    INSTANCE;

    @Override
    public IntHolder computeAggregateValue(IntHolder[] array) {
		int sum = 0;
		for (int i=0; i<array.length; ++i) {
			sum += array[i].getValue();
		}
		return new IntHolder(sum);
	}

    @Override
    public IntHolder updateAggregateValue(IntHolder oldAggregate, IntHolder oldValue, IntHolder newValue) {
		// Int arithmetic wraps on overflow, just as the full sum does, so both paths stay equal
		// after wrapping: aggregate 6, old 1 and new 4 give 9.
		int newAggregateValue = oldAggregate.getValue() - oldValue.getValue() + newValue.getValue();
	    return new IntHolder(newAggregateValue);

	}

    @Override
    public IntHolder getFillValue() {
        return new IntHolder(0);
    }

    @Override
    public IntHolder getAggregateResetValue(int length) {
		return new IntHolder(0);
	}

    @Override
    public Class<IntHolder> getType() {
        return IntHolder.class;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }


}
