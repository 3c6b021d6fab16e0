/*
 * Checks MathUtil. Reseeding, or installing a MersenneTwisterFast with the same seed, must replay
 * the same draws. Permutations must hold each index once. It also checks population and sample
 * standard deviation and the clamped and stepped helper functions.
 */
package net.sourceforge.quanevio.util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.scijava.util.MersenneTwisterFast;

public class MathUtilTest {

	private static double[] draws() {
		// Mixing every kind of draw means the whole sequence must match, not one method alone;
		// ints, longs and floats widen to double.
		return new double[] {MathUtil.xNextDouble(), MathUtil.xNextInt(10), MathUtil.xNextGaussian(),
				MathUtil.xNextLong(), MathUtil.xNextFloat()};
	}

	@Test
	public void sameSeedGivesSameDraws() {
		MathUtil.setSeed(7);
		double[] first = draws();
		MathUtil.setSeed(7);
		assertArrayEquals(first, draws(), 0.0);
		assertEquals(7, MathUtil.getSeed());
		// A generator built with seed 7 must give the same draws as setSeed(7).
		MathUtil.setRandom(new MersenneTwisterFast(7));
		assertArrayEquals(first, draws(), 0.0);
	}

	@Test
	public void randomPermutationHoldsEachIndexOnce() {
		int[] perm = MathUtil.getRandomPermutation(50);
		boolean[] seen = new boolean[50];
		for (int index : perm) {
			// Any index that appears twice fails here.
			assertFalse(seen[index]);
			seen[index] = true;
		}
	}

	@Test
	public void stdev() {
		// For {1, 3} the mean is 2 and the squared deviations sum to 2, so dividing by n-1 gives
		// sqrt 2 and dividing by n gives 1.
		assertEquals(Math.sqrt(2), MathUtil.stdev(new double[] {1, 3}, true), 1e-12);
		assertEquals(1.0, MathUtil.stdev(new double[] {1, 3}, false), 1e-12);
		// A single value gives 0 even with the n-1 divisor, rather than 0/0.
		assertEquals(0.0, MathUtil.stdev(new double[] {5}, true), 0.0);
	}

	@Test
	public void functions() {
		assertEquals(Math.tanh(MathUtil.MAX_ARG_TANH), MathUtil.xTanh(100), 0.0);
		assertEquals(0.5, MathUtil.xAtanh(MathUtil.xTanh(0.5)), 1e-12);
		assertThrows(IllegalArgumentException.class, () -> MathUtil.xAtanh(1.0));
		assertEquals(-1.0, MathUtil.restrict(-3, 1), 0.0);
		assertEquals(MathUtil.MAX_ARG, MathUtil.restrict(3), 0.0);
		assertEquals(1.0, MathUtil.unitStep(0), 0.0);
		assertEquals(0.0, MathUtil.unitStep(-1e-9), 0.0);
		assertEquals(0.5, MathUtil.multiStep(0.3, 2), 1e-12);
		// For 0 and tiny values, reciprocal returns plus or minus 1/MIN_ARG with the argument's
		// sign, as the next line shows for -1e-12.
		assertEquals(1 / MathUtil.MIN_ARG, MathUtil.reciprocal(0), 0.0);
		assertEquals(-1 / MathUtil.MIN_ARG, MathUtil.reciprocal(-1e-12), 0.0);
		assertEquals(0.25, MathUtil.avgPow(5, 1, -2), 1e-12);
		assertEquals(27, MathUtil.intPow(3, 3), 0.0);
		assertEquals(4096, MathUtil.intPow(2, 12), 0.0);
		assertEquals(8, MathUtil.smallIntPow(2, 3), 0.0);
		assertEquals(9, MathUtil.sqr(3), 0.0);
		assertEquals(-8, MathUtil.cube(-2), 0.0);
	}
}
