/*
 * Checks the index permutations that SortUtil returns for each primitive array type, for strings
 * and for a comparator: position k of the result holds the index of the k-th smallest (or largest)
 * value.
 */
package net.sourceforge.quanevio.util;

import static org.junit.Assert.*;

import java.util.Collections;

import org.junit.Test;

public class SortUtilTest {

	@Test
	public void tiesKeepIndexOrderAscendingAndReverseItDescending() {
		double[] values = {3, 1, 3, 2};
		// The two 3s at indices 0 and 2 stay in index order when ascending, and the descending
		// result is the exact reverse, so there they swap.
		assertArrayEquals(new int[] {1, 3, 0, 2}, SortUtil.getSortingPermutation(values, false));
		assertArrayEquals(new int[] {2, 0, 3, 1}, SortUtil.getSortingPermutation(values, true));
		assertArrayEquals(new int[] {1, 3, 0, 2}, SortUtil.getSortingPermutation(new float[] {3, 1, 3, 2}, false));
		// Extreme values such as Integer.MIN_VALUE and Long.MAX_VALUE must still be ordered
		// correctly.
		assertArrayEquals(new int[] {1, 2, 0}, SortUtil.getSortingPermutation(new int[] {5, Integer.MIN_VALUE, 1}, false));
		assertArrayEquals(new int[] {0, 2, 1}, SortUtil.getSortingPermutation(new long[] {Long.MAX_VALUE, -1, 7}, true));
		assertArrayEquals(new int[] {1, 0}, SortUtil.getSortingPermutation(new short[] {2, -2}, false));
		assertArrayEquals(new int[] {1, 0}, SortUtil.getSortingPermutation(new byte[] {1, -1}, false));
		assertArrayEquals(new int[] {1, 0}, SortUtil.getSortingPermutation(new char[] {'b', 'a'}, false));
		assertArrayEquals(new int[] {1, 0, 2}, SortUtil.getSortingPermutation(new String[] {"b", "a", "b"}, false));
		// An empty input yields an empty permutation.
		assertArrayEquals(new int[0], SortUtil.getSortingPermutation(new double[0], false));
	}

	@Test
	public void comparatorOrderWithTiesInIndexOrder() {
		// Unlike the descending flag, a reversed comparator keeps the tied "b" values at indices 0
		// and 2 in index order.
		assertArrayEquals(new int[] {0, 2, 1},
				SortUtil.getSortingPermutation(new String[] {"b", "a", "b"}, Collections.<String>reverseOrder()));
	}
}
