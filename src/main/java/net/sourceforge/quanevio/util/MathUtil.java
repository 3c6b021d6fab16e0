/*
 * Static numeric helpers around one shared Mersenne Twister generator, which is seeded from the
 * clock at class load. setSeed and setRandom replace that generator, and the xNext* methods and
 * getRandomPermutation draw from whichever one is current. The remaining methods clamp, quantize,
 * invert and raise values, using MAX_ARG and MIN_ARG as bounds, and compute standard deviation.
 */
package net.sourceforge.quanevio.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.scijava.util.MersenneTwisterFast;

public class MathUtil {
	private static final Log log = LogFactory.getLog(MathUtil.class);
	
	private static long seed = System.currentTimeMillis(); 
	private static MersenneTwisterFast random = new MersenneTwisterFast(seed);
	
	public static final double MAX_ARG_TANH = 10.0;
	/**
	 * tanh(10) is about 1 - 4.1e-9, so MIN_ARG is about 4.1e-9.
	 */
	public static final double MAX_ARG = Math.tanh(MAX_ARG_TANH);
	public static final double MIN_ARG = 1.0 - MAX_ARG;
	
	/**
	 * MathUtil has only static methods and must not be instantiated.
	 */
	private MathUtil() {
		throw new AssertionError();
	}
	
	public static double xAtanh(double x) {
        if (x <= -1.0 || x >= 1.0) {
            throw new IllegalArgumentException("Invalid argument for atanh: " + x);
        }
        
        // log1p keeps precision near zero; x = 0.5 gives (ln 1.5 - ln 0.5) / 2 = ln 3 / 2, about
        // 0.549.
        return (Math.log1p(x) - Math.log1p(-x)) / 2;
    }
    
	public static double xTanh(double x) {
        if (x > MathUtil.MAX_ARG_TANH) {
            x = MathUtil.MAX_ARG_TANH;
        }
        if (x < -MathUtil.MAX_ARG_TANH) {
            x = -MathUtil.MAX_ARG_TANH;
        }
        return Math.tanh(x);
    }
    
    public static void setSeed(long seed) {
		MathUtil.seed = seed;
		MathUtil.random = new MersenneTwisterFast(seed);
		
		if (log.isTraceEnabled()) {
			log.trace("Created random " + MathUtil.random + " with seed " + seed);
		}
	}

	public static long getSeed() {
		return seed;
	}
	
	public static MersenneTwisterFast getRandom() {
		if (log.isTraceEnabled()) {
			log.trace("Getting random " + MathUtil.random);
		}

		return MathUtil.random;
	}
	
	/**
	 * Replaces the random generator.
	 * 
	 * @param random random
	 */
	public static void setRandom(MersenneTwisterFast random) {
		// getSeed still returns the last seed given to setSeed, or the one taken at load.
		MathUtil.random = random;

		if (log.isTraceEnabled()) {
			log.trace("random set to " + MathUtil.random);
		}
	}

	public static boolean xNextBoolean() {
		return random.nextBoolean();
	}
	
	public static void xNextBytes(byte[] bytes) {
		random.nextBytes(bytes);
	}
	
	public static double xNextDouble() {
		return random.nextDouble();
	}
	
	public static float xNextFloat() {
		return random.nextFloat();
	}
	
	public static double xNextGaussian() {
		return random.nextGaussian();
	}
	
	public static int xNextInt() {
		return random.nextInt();
	}
	
	public static int xNextInt(int n) {
		return random.nextInt(n);
	}
	
	public static long xNextLong() {
		return random.nextLong();
	}
	
    public static int[] getRandomPermutation(int n) {
        int[] perm = new int[n];

        for (int i = 0; i < n; ++i) {
            perm[i] = i;
        }

        for (int i = 0; i < n; ++i) {
            // Fisher-Yates: j is drawn from i to n-1, so each position is swapped with one not yet
            // fixed.
            int j = i + MathUtil.xNextInt(n-i);

            int tmp = perm[i];
            perm[i] = perm[j];
            perm[j] = tmp;
        }

        return perm;
    }
	
	public static double restrict(double x) {
		return restrict(x, MAX_ARG);
	}
	
	public static double restrict(double x, double limit) {
		if (x < -limit) {
			return -limit;
		}
		if (x >  limit) {
			return limit;
		}
		return x;
    }

	public static double unitStep(double x) {
		return (x >= 0) ? 1.0 : 0.0;
	}
	
	public static double multiStep(double x, int steps) {
		// For x = 0.3 and steps = 2, k = round(2.6) = 3 and the result is -1 + 3/2 = 0.5.
		x = MathUtil.restrict(x);
		
		// k in 0 .. 2 * steps range
		double k = Math.round((1.0 + x) * steps);
		// back to -1 .. 1 range
		return -1.0 + k / steps;
	}
	
	public static double reciprocal(double x) {
		// Zero and values nearer zero than MIN_ARG become ±MIN_ARG, with zero going positive,
		// which caps the result near 2.4e8 in magnitude.
		if (x >= 0 && x < MIN_ARG) {
			x = MIN_ARG;
		} else if (x <= 0 && x > -MIN_ARG) {
			x = -MIN_ARG;
		}
		return 1.0 / x;
	}
	
	public static double sqr(double x) {
		return x * x;
	}
	
	public static double cube(double x) {
		return x * x * x;
	}
	
	public static double avgPow(double sVal1, double sVal2, int p) {
		// Half the difference is raised to |p|, and a negative p takes the bounded reciprocal, so
		// 5, 1 with p = -2 gives 2^2 = 4, then 0.25.
		double avg = (sVal1 - sVal2) / 2.0;
		boolean negative = p < 0;
		if (negative) p = -p;
		
		double result = Math.pow(avg, p);
		if (negative) {
			result = MathUtil.reciprocal(result);
		}
		return result;
	}
	
	// Linear calculation of x^p for small integer values of p.
	// Time depends linearly on p.
	public static double smallIntPow(double x, double p) {
		double val = 1.0;
		// p is truncated toward zero, so any p below 1 gives 1.0.
		int pp = (int) p;
		for (int i = 0; i < pp; i++) {
			val *= x;
		}
		return val;
	}
	
	// Calculation of x^p for integer p; logarithmic in p when p >= 10, linear otherwise.
	public static double intPow(double x, double p) {
		double val = 1.0;
		int pp = (int) p;
		if (pp < 10) {
			for (int i = 0; i < pp; i++) {
				val *= x;
			}
		} else {
			// Square-and-multiply: pp = 10 (binary 1010) multiplies in f^2 and f^8, giving x^10.
			double f = x;
			while (pp > 0) {
				if ((pp & 1) != 0) val *= f;
				f *= f;
				pp >>= 1;
			}
		}
		return val;
	}
	
	public static double stdev(double[] values, boolean sample) {
		int len = values.length;
		
		double dev = 0;
		// Fewer than two values give 0; {1, 3} gives sqrt(2) as a sample (divide by n-1) or 1 as a
		// population (divide by n).
		if (len > 1) {
			double mean = 0;
	        for (int i = 0; i < len; i++) {
	        	mean += values[i];
	        }
	        mean /= len;
	        
	        double sum = 0;
	        for (int i = 0; i < len; i++) {
	        	double diff = values[i] - mean;
				sum += diff * diff;
	        }
        	sum /= sample ? (len - 1) : len; 
	        dev = Math.sqrt(sum);
		}
		
		return dev;
	}
}
