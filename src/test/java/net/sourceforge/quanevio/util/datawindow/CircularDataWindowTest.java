/*
 * Tests a fixed-length circular window that keeps a running aggregate of its contents, updated
 * through a pluggable aggregator on each insert. Cases cover plain and weighted sums over boxed
 * numbers and mutable holders, a fallback to full recomputation, and reset.
 */
package net.sourceforge.quanevio.util.datawindow;

import static org.junit.Assert.*;

import org.junit.Test;

public class CircularDataWindowTest {

	@Test
	public void incrementalSumEqualsRecomputedSum() {
		CircularDataWindow<Double> window = new CircularDataWindow<Double>(DoubleSumAggregator.INSTANCE, 3);
		for (double value = 1; value <= 4; value++) {
			window.insert(value);
		}
		// The window holds 2, 3, 4 before this insert, so inserting 5 returns the evicted 2 and
		// leaves 3+4+5 = 12; the insert count keeps counting past the length.
		assertEquals(2.0, window.insert(5.0), 0.0);
		assertEquals(12.0, window.getAggregateValue(), 1e-12);
		assertEquals(5, window.getInsertCount());

		CircularDataWindow<IntHolder> holders = new CircularDataWindow<IntHolder>(IntHolderSumAggregator.INSTANCE, 2);
		holders.insert(new IntHolder(4));
		holders.insert(new IntHolder(5));
		holders.insert(new IntHolder(6));
		assertEquals(11, holders.getAggregateValue().getValue());
		// toString shows the aggregate, then the contents newest first.
		assertEquals("{11: [6, 5]}", holders.toString());

		// A supplied array becomes the initial contents with its first element oldest, so
		// inserting 10 evicts 1 and gives 6 - 1 + 10 = 15.
		CircularDataWindow<Integer> given = new CircularDataWindow<Integer>(IntegerSumAggregator.INSTANCE, new Integer[] {1, 2, 3});
		assertEquals(6, (int) given.getAggregateValue());
		given.insert(10);
		assertEquals(15, (int) given.getAggregateValue());
	}

	@Test
	public void weightedSumIncrementalEqualsRecomputed() {
		// weights oldest to newest: 0.25, 0.5, 1
		CircularDataWindow<Double> window = new CircularDataWindow<Double>(new DoubleWeightedSumAggregator(3, 0.25), 3);
		CircularDataWindow<DoubleHolder> holders =
				new CircularDataWindow<DoubleHolder>(new DoubleHolderWeightedSumAggregator(3, 0.25), 3);
		for (double value = 1; value <= 5; value++) {
			window.insert(value);
			holders.insert(new DoubleHolder(value));
		}
		// 3*0.25 + 4*0.5 + 5*1 = 7.75, which the incrementally updated windows must match after 1
		// and 2 have been pushed out.
		double recomputed = new DoubleWeightedSumAggregator(3, 0.25).computeAggregateValue(new Double[] {3.0, 4.0, 5.0});
		assertEquals(7.75, recomputed, 1e-12);
		assertEquals(recomputed, window.getAggregateValue(), 1e-12);
		assertEquals(recomputed, holders.getAggregateValue().getValue(), 1e-12);
		// Both weighted aggregators are expected to refuse a length of 1 and a factor of 0.
		assertThrows(IllegalArgumentException.class, () -> new DoubleWeightedSumAggregator(1, 0.5));
		assertThrows(IllegalArgumentException.class, () -> new DoubleHolderWeightedSumAggregator(3, 0));
	}

	@Test
	public void nullUpdateRecomputesFromWholeWindow() {
		CircularDataWindow<DoubleHolder> window = new CircularDataWindow<DoubleHolder>(new RecomputingAggregator(), 2);
		window.insert(new DoubleHolder(1.5));
		window.insert(new DoubleHolder(2.0));
		window.insert(new DoubleHolder(3.0));
		// After three inserts into a length-2 window only 2.0 and 3.0 remain, so the recomputed
		// sum is 5.0.
		assertEquals(5.0, window.getAggregateValue().getValue(), 0.0);
	}

	@Test
	public void resetRefillsAndClearsAggregate() {
		CircularDataWindow<DoubleHolder> window = new CircularDataWindow<DoubleHolder>(DoubleHolderSumAggregator.INSTANCE, 3);
		window.insert(new DoubleHolder(2.0));
		window.insert(new DoubleHolder(3.0));
		// Reset refills every slot with the fill value and returns the aggregate to the reset
		// value and the insert count to zero.
		window.reset();
		assertEquals(0.0, window.getAggregateValue().getValue(), 0.0);
		assertEquals(0, window.getInsertCount());
		assertEquals("{0.0: [0.0, 0.0, 0.0]}", window.toString());
		window.insert(new DoubleHolder(4.0));
		assertEquals(4.0, window.getAggregateValue().getValue(), 0.0);
	}

	/**
	 * Its update returns null, which the window is expected to answer by recomputing the aggregate
	 * over all slots with computeAggregateValue.
	 */
	private static class RecomputingAggregator implements CircularDataWindow.ValueAggregator<DoubleHolder> {
		private static final long serialVersionUID = 1L;

		public DoubleHolder computeAggregateValue(DoubleHolder[] array) {
			return DoubleHolderSumAggregator.INSTANCE.computeAggregateValue(array);
		}

		public DoubleHolder updateAggregateValue(DoubleHolder oldAggregate, DoubleHolder oldValue, DoubleHolder newValue) {
			return null;
		}

		public Class<DoubleHolder> getType() {
			return DoubleHolder.class;
		}

		/**
		 * Fill and reset values are both zero, so a window of only fill values sums to 0.0.
		 */
		public DoubleHolder getFillValue() {
			return new DoubleHolder(0.0);
		}

		public DoubleHolder getAggregateResetValue(int length) {
			return new DoubleHolder(0.0);
		}
	}
}
