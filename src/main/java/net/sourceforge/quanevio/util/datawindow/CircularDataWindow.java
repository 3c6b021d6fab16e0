package net.sourceforge.quanevio.util.datawindow;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.concurrent.locks.ReentrantLock;

/**
* A CircularDataWindow has a fixed number of elements. Adding new data to the
* window replaces the oldest data in the array.
*
* <p>The ValueAggregator keeps track of the aggregate value of the window,
* either incrementally or by recomputing it from the whole array.
*
* @param <T> the wrapped element
*/
public class CircularDataWindow<T extends Serializable> implements  Serializable {
/**
* Computes and updates the aggregate value of the windowed data.
* If updateAggregateValue returns null the aggregate value is recomputed
* from the whole array with computeAggregateValue.
*/
public static interface ValueAggregator<V> extends Serializable {
    /**
     * Called with the whole array in slot order, which after some inserts is not oldest-first.
     */
    public abstract V computeAggregateValue(V[] array);
    /**
     * Returning null makes insert recompute from the array, which by then already holds newValue.
     */
    public abstract V updateAggregateValue(V oldAggregate, V oldValue, V newValue);
    public abstract Class<V> getType();
    public abstract V getFillValue();
    /**
     * Must equal the aggregate of an array of length fill values; reset and the size constructor
     * use it instead of computing that aggregate.
     */
    public abstract V getAggregateResetValue(int length);
}

	private static final long serialVersionUID = 1L;

	private final T[] items;
	private final ValueAggregator<T> aggregator;
	private T aggregateValue; // protected by lock
	private int index = 0; // protected by lock
	private int insertCount = 0; // protected by lock
	private final ReentrantLock lock = new ReentrantLock(false);

	/**
	 * Creates a CircularDataWindow with an array filled by the fill value
	 * of the aggregator.
	 *
	 * @param valueAggregator
	 * @param windowSize
	 */
	public CircularDataWindow(ValueAggregator<T> valueAggregator, int windowSize)	{
		// A negative windowSize fails in Array.newInstance; with 0 the window is built, but every
		// insert fails at items[0].
		this.items = createArray(valueAggregator, windowSize);
		this.aggregator = valueAggregator;

		// The aggregate of the filled array is taken from the aggregator's reset value
		// instead of being computed from the array.
		aggregateValue = aggregator.getAggregateResetValue(windowSize);
	}

	/**
	 * Creates a CircularDataWindow on the given array; the aggregate value
	 * is computed from its contents.
	 *
	 * @param valueAggregator
	 * @param newItems
	 */
	public CircularDataWindow(ValueAggregator<T> valueAggregator, T[] newItems)	{
		// The given array is used as is, so inserts write into the caller's array; the first
		// insert replaces newItems[0].
		this.items = newItems;
		this.aggregator = valueAggregator;
		this.aggregateValue = valueAggregator.computeAggregateValue(newItems);
	}

	/**
	 * @return the oldest value in the list, i.e. that which is replaced
	 */
	public T insert(T newValue) {
		lock.lock();
		try	{
			// Read before the slot is overwritten, because the incremental update needs the value
			// leaving the window.
			T oldValue = items[index]; // This is used to update the aggregate value for speed reasons;
			T newAggregateValue = aggregator.updateAggregateValue(aggregateValue, oldValue, newValue);
			items[index] = newValue;
			// The fallback runs after the store, so the recomputed aggregate includes newValue.
			if (newAggregateValue == null) // The aggregator couldn't optimize the update
				newAggregateValue = aggregator.computeAggregateValue(items);
			// Wraps to 0 after the last slot, e.g. with size 3 the index goes 0, 1, 2, 0.
			index = (index+1) % items.length;
			// Counts every insert since construction or reset and is not capped at the window
			// size.
			insertCount++;
			aggregateValue = newAggregateValue;
			return oldValue;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * @return the insertCount
	 */
	public int getInsertCount() {
		lock.lock();
		try {
			return insertCount;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Refills the whole container and resets the aggregate value and the insert count.
	 */
	public void reset()	{
		lock.lock();
		try {
			// The index is kept: once every slot holds a fill value, where the next insert lands
			// does not matter.
			resetArray(items, aggregator);
			this.aggregateValue = aggregator.getAggregateResetValue(items.length);
			this.insertCount = 0;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * @return the aggregated value of the window
	 */
	public T getAggregateValue() {
		lock.lock();
		try {
			return aggregateValue;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * @return the size of the internal array
	 */
	public int getSize() {
		return items.length;
	}

	/**
	 * Creates the array with the runtime type given by the aggregator,
	 * since a generic array cannot be created directly.
	 *
	 * @param valueAggregator
	 * @param arraySize
	 * @return the newly created and filled array
	 */
	private static <T> T[] createArray(ValueAggregator<T> valueAggregator, int arraySize) {
		@SuppressWarnings("unchecked") Class<T> type = valueAggregator.getType();
		T[] newItems = (T[]) Array.newInstance(type, arraySize);
		resetArray(newItems, valueAggregator);
		return newItems;
	}

	/**
	 * @param newItems
	 */
	private static <T> void resetArray(T[] newItems, ValueAggregator<T> valueAggregator) {
		Class<T> type = valueAggregator.getType();
		int arraySize = newItems.length;

		// Other types get a separate fill value per slot, so slots do not share a holder when
		// getFillValue returns a new object on each call.
		if (type.isPrimitive()) // A single shared fill value is used
		{
			T defaultValue = valueAggregator.getFillValue();
			for (int i = 0; i < arraySize; i++)
				newItems[i] = defaultValue;
		}
		else
		{
			for (int i = 0; i < arraySize; i++)
				newItems[i] = valueAggregator.getFillValue();
		}
	}

	@Override
	public String toString()	{
		// getAggregateValue takes the lock, but the array is listed without it.
		return "{" + getAggregateValue() + ": " + Arrays.asList(items) + "}";
	}

}
