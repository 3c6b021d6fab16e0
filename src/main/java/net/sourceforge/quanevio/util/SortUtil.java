package net.sourceforge.quanevio.util;

import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

/** Sorting algorithms and related utilities. */
public class SortUtil {

    /**
     * Throwing here keeps even reflective instantiation from succeeding.
     */
    private SortUtil() {
        throw new AssertionError();
    }


    /**
     * Returns a natural sort permutation for the specified array.
     *
     * @param array the source array.
     * @param descending should the sorting be in descending order.
     *
     * @return a position array for elements after sorting (1st array
     * value refers to the smallest/largest element in <code>array</code>,
     * etc).
     */
    public static int[] getSortingPermutation(double[] array, boolean descending) {
        // Pairs each value with its original index so the permutation can be read back after
        // sorting.
        final class Pair implements Comparable<Pair> {
            final double value;
            final int    index;
            public Pair(double value, int index) {
                this.value = value;
                this.index = index;
            }

            @Override
            public int compareTo(Pair p) {
                // Double.compare orders NaN above every other value and -0.0 below 0.0.
                int result = Double.compare(value, p.value);
                if (result == 0) {
                    // The index tie-break is required. TreeSet drops elements that compare equal,
                    // so without it duplicate values would vanish and it.next() below would run
                    // out. Indices are non-negative, so the subtraction cannot overflow. Equal
                    // values keep their original order when ascending and come out in reverse
                    // index order when descending.
                    result = index - p.index;
                }
                return result;
            }
        }

        // E.g. {3.0, 1.0, 2.0} gives {1, 2, 0}, or {0, 2, 1} when descending. An empty array gives
        // an empty result.
        TreeSet<Pair> set = new TreeSet<Pair>();
        for (int i = 0, n = array.length; i < n; i++) {
            set.add(new Pair(array[i], i));
        }
        final Iterator<Pair> it = (descending ? set.descendingIterator() : set.iterator());
        final int n = array.length;
        int[] perm = new int[n];
        for (int j=0; j<n; j++) {
            // Each index is in the set exactly once, so the iterator yields exactly n elements.
            perm[j] = it.next().index;
        }
        return perm;
    }
    // -------------------------------------------------------------------------

    /**
     * Returns a natural sort permutation for the specified array.
     *
     * @param array the source array.
     * @param descending should the sorting be in descending order.
     *
     * @return a position array for elements after sorting (1st array
     * value refers to the smallest/largest element in <code>array</code>,
     * etc).
     */
    public static int[] getSortingPermutation(float[] array, boolean descending) {
        final class Pair implements Comparable<Pair> {
            final float value;
            final int   index;
            public Pair(float value, int index) {
                this.value = value;
                this.index = index;
            }

            @Override
            public int compareTo(Pair p) {
                // Same NaN and -0.0 ordering as the double version.
                int result = Float.compare(value, p.value);
                if (result == 0) {
                    // The index tie-break keeps duplicates in the set, as in the double version.
                    result = index - p.index;
                }
                return result;
            }
        }

        TreeSet<Pair> set = new TreeSet<Pair>();
        for (int i = 0, n = array.length; i < n; i++) {
            set.add(new Pair(array[i], i));
        }
        final Iterator<Pair> it = (descending ? set.descendingIterator() : set.iterator());
        final int n = array.length;
        int[] perm = new int[n];
        for (int j=0; j<n; j++) {
            perm[j] = it.next().index;
        }
        return perm;
    }
    // -------------------------------------------------------------------------

    /**
     * Returns a natural sort permutation for the specified array.
     *
     * @param array the source array.
     * @param descending should the sorting be in descending order.
     *
     * @return a position array for elements after sorting (1st array
     * value refers to the smallest/largest element in <code>array</code>,
     * etc).
     */
    public static int[] getSortingPermutation(int[] array, boolean descending) {
        final class Pair implements Comparable<Pair> {
            final int value;
            final int index;
            public Pair(int value, int index) {
                this.value = value;
                this.index = index;
            }
            @Override
            public int compareTo(Pair p) {
                // Integer.compareTo avoids the overflow that subtracting values could cause, e.g.
                // Integer.MIN_VALUE against 1.
                int result = Integer.valueOf(value).compareTo(p.value);
                if (result == 0) {
                    result = index - p.index;
                }
                return result;
            }
        }

        TreeSet<Pair> set = new TreeSet<Pair>();
        for (int i = 0, n = array.length; i < n; i++) {
            set.add(new Pair(array[i], i));
        }
        final Iterator<Pair> it = (descending ? set.descendingIterator() : set.iterator());
        final int n = array.length;
        int[] perm = new int[n];
        for (int j=0; j<n; j++) {
            perm[j] = it.next().index;
        }
        return perm;
    }
    // -------------------------------------------------------------------------

    /**
     * Returns a natural sort permutation for the specified array.
     *
     * @param array the source array.
     * @param descending should the sorting be in descending order.
     *
     * @return a position array for elements after sorting (1st array
     * value corresponds to the smallest/largest element in <code>array</code>,
     * etc).
     */
    public static int[] getSortingPermutation(long[] array, boolean descending) {
        final class Pair implements Comparable<Pair> {
            final long value;
            final int  index;
            public Pair(long value, int index) {
                this.value = value;
                this.index = index;
            }
            @Override
            public int compareTo(Pair p) {
                // Compared without subtraction, which could overflow for long values.
                int result = Long.valueOf(value).compareTo(p.value);
                if (result == 0) {
                    result = index - p.index;
                }
                return result;
            }
        }

        TreeSet<Pair> set = new TreeSet<Pair>();
        for (int i=0, n=array.length; i<n; i++) {
            set.add(new Pair(array[i], i));
        }
        final Iterator<Pair> it = (descending?set.descendingIterator():set.iterator());
        final int n = array.length;
        int[] perm = new int[n];
        for (int j=0; j<n; j++) {
            perm[j] = it.next().index;
        }
        return perm;
    }
    // -------------------------------------------------------------------------

    /**
     * Returns a natural sort permutation for the specified array.
     *
     * @param array the source array.
     * @param descending should the sorting be in descending order.
     *
     * @return a position array for elements after sorting (1st array
     * value corresponds to the smallest/largest element in <code>array</code>,
     * etc).
     */
    public static int[] getSortingPermutation(short[] array, boolean descending) {
        final class Pair implements Comparable<Pair> {
            final short value;
            final int   index;
            public Pair(short value, int index) {
                this.value = value;
                this.index = index;
            }
            @Override
            public int compareTo(Pair p) {
                int result = Short.valueOf(value).compareTo(p.value);
                if (result == 0) {
                    result = index - p.index;
                }
                return result;
            }
        }

        TreeSet<Pair> set = new TreeSet<Pair>();
        for (int i=0, n=array.length; i<n; i++) {
            set.add(new Pair(array[i], i));
        }

        final Iterator<Pair> it = (descending ? set.descendingIterator() : set.iterator());
        final int n = array.length;
        int[] perm = new int[n];
        for (int j=0; j<n; j++) {
            perm[j] = it.next().index;
        }
        return perm;
    }
    // -------------------------------------------------------------------------

    /**
     * Returns a natural sort permutation for the specified array.
     *
     * @param array the source array.
     * @param descending should the sorting be in descending order.
     *
     * @return a position array for elements after sorting (1st array
     * value corresponds to the smallest/largest element in <code>array</code>,
     * etc).
     */
    public static int[] getSortingPermutation(byte[] array, boolean descending) {
        final class Pair implements Comparable<Pair> {
            final byte value;
            final int  index;
            public Pair(byte value, int index) {
                this.value = value;
                this.index = index;
            }
            @Override
            public int compareTo(Pair p) {
                // Bytes compare as signed, so -1 sorts before 1.
                int result = Byte.valueOf(value).compareTo(p.value);
                if (result == 0) {
                    result = index - p.index;
                }
                return result;
            }
        }
        TreeSet<Pair> set = new TreeSet<Pair>();
        for (int i=0, n=array.length; i<n; i++) {
            set.add(new Pair(array[i], i));
        }
        final Iterator<Pair> it = (descending?set.descendingIterator():set.iterator());
        final int n = array.length;
        int[] perm = new int[n];
        for (int j=0; j<n; j++) {
            perm[j] = it.next().index;
        }
        return perm;
    }
    // -------------------------------------------------------------------------

    /**
     * Returns a natural sort permutation for the specified array.
     *
     * @param array the source array.
     * @param descending should the sorting be in descending order.
     *
     * @return a position array for elements after sorting (1st array
     * value corresponds to the smallest/largest element in <code>array</code>,
     * etc).
     */
    public static int[] getSortingPermutation(char[] array, boolean descending) {
        final class Pair implements Comparable<Pair> {
            final char value;
            final int  index;
            public Pair(char value, int index) {
                this.value = value;
                this.index = index;
            }
            @Override
            public int compareTo(Pair p) {
                // Characters compare by unsigned UTF-16 code unit.
                int result = Character.valueOf(value).compareTo(p.value);
                if (result == 0) {
                    result = index - p.index;
                }
                return result;
            }
        }
        TreeSet<Pair> set = new TreeSet<Pair>();
        for (int i=0, n=array.length; i<n; i++) {
            set.add(new Pair(array[i], i));
        }
        final Iterator<Pair> it = (descending ? set.descendingIterator() : set.iterator());
        final int n = array.length;
        int[] perm = new int[n];
        for (int j=0; j<n; j++) {
            perm[j] = it.next().index;
        }
        return perm;
    }
    // -------------------------------------------------------------------------

    /**
     * Returns a natural sort permutation for the specified array.
     *
     * @param array the source array.
     * @param descending should the sorting be in descending order.
     *
     * @return a position array for elements after sorting (1st array
     * value corresponds to the smallest/largest element in <code>array</code>,
     * etc).
     */
    public static <T extends Comparable<T>> int[] getSortingPermutation(T[] array, boolean descending) {
        final class Pair implements Comparable<Pair> {
            final T value;
            final int index;
            public Pair(T value, int index) {
                this.value = value;
                this.index = index;
            }
            @Override
            public int compareTo(Pair p) {
                // Ordering follows compareTo; elements equal under it are still kept apart by
                // index.
                int result = value.compareTo(p.value);
                if (result == 0) {
                    result = index - p.index;
                }
                return result;
            }
        }

        TreeSet<Pair> set = new TreeSet<Pair>();
        for (int i = 0, n = array.length; i < n; i++) {
            set.add(new Pair(array[i], i));
        }
        final Iterator<Pair> it = (descending ? set.descendingIterator() : set.iterator());
        final int n = array.length;
        int[] perm = new int[n];
        for (int j=0; j<n; j++) {
            perm[j] = it.next().index;
        }
        return perm;
    }
    // -------------------------------------------------------------------------

    /**
     * Returns a sort permutation for the specified array, based on a
     * {@link Comparator} (tie-breaking by original position in
     * the array).
     *
     * @param array the source array.
     * @param comparator the ordering to sort by.
     *
     * @return a position array for elements after sorting (1st array
     * value corresponds to the first element in <code>array</code> wrt
     * ordering defined by <code>comparator</code>, etc).
     */
    public static <T> int[] getSortingPermutation(T[] array, final Comparator<T> comparator) {
        // Always ascending with respect to the comparator. A reversed comparator gives descending
        // order, with ties still in ascending index order.
        final class Pair implements Comparable<Pair> {
            final T value;
            final int index;
            public Pair(T value, int index) {
                this.value = value;
                this.index = index;
            }
            @Override
            public int compareTo(Pair p) {
                int result = comparator.compare(value, p.value);
                if (result == 0) {
                    // Distinct elements that the comparator treats as equal are kept by index
                    // rather than dropped by the TreeSet.
                    result = index - p.index;
                }
                return result;
            }
        }

        TreeSet<Pair> set = new TreeSet<Pair>();
        for (int i = 0, n = array.length; i < n; i++) {
            set.add(new Pair(array[i], i));
        }
        final Iterator<Pair> it = set.iterator();
        final int n = array.length;
        int[] perm = new int[n];
        for (int j=0; j<n; j++) {
            perm[j] = it.next().index;
        }
        return perm;
    }
    // -------------------------------------------------------------------------

}
