package com.calravik.common.lang;

import java.math.BigDecimal;

import javax.annotation.Nullable;

/**
 * Simple chained comparison: compare returns 0 equal (when all values are the same)..
 *
 * @deprecated use
 * {@link com.google.common.collect.Ordering#compound(java.util.Comparator)},
 * {@link com.google.common.collect.Ordering#nullsFirst()},
 * {@link com.google.common.collect.Ordering#nullsLast()}
 * {@link com.google.common.collect.Ordering#natural()},
 * {@link java.util.Optional}
 */
@Deprecated
public class CompareChain {

    public static class ChainElement {

        /**
         * Holds the first non-zero comparison; once set, every later step returns this element
         * unchanged.
         */
        final int result;

        private ChainElement(int result) {
            this.result = result;
        }

        public int result() {
            return result;
        }

        public boolean equal() {
            return result == 0;
        }

        /**
         * Compare two values, as long as all previous ones were equal, otherwise, do nothing.
         * A non-zero result is kept, so earlier conditions never have to be re-computed
         * to figure out the right value for the next one
         */
        public <T extends Comparable<T>> ChainElement compare(@Nullable T o1, @Nullable T o2) {
            if (result != 0) {
                return this;
            }
            // Null sorts before non-null: (null, "a") gives -1, (null, null) gives 0.
            if (o1 == null) {
                return new ChainElement(o2 == null ? 0 : -1);
            }
            if (o2 == null) {
                return new ChainElement(1);
            }
            int compare = o1.compareTo(o2);
            // An equal step reuses this element, keeping the result at 0 without allocating.
            return compare == 0 ? this : new ChainElement(compare);
        }

        /**
         * @return See {@link #compare(Comparable, Comparable)}
         */
        public <T> ChainElement equal(@Nullable T o1, @Nullable T o2) {
            if (result != 0) {
                return this;
            }
            if (o1 == null) {
                return new ChainElement(o2 == null ? 0 : -1);
            }
            if (o2 == null) {
                return new ChainElement(1);
            }
            //BigDecimal.equals() also compares scale, so compareTo() is used instead
            if (o1 instanceof BigDecimal && o2 instanceof BigDecimal) {
                return compare((BigDecimal) o1, (BigDecimal) o2);
            }
            boolean equal = o1.equals(o2);
            // equals gives no order, so any mismatch reads as 1 whatever the argument order. Only
            // equal() is meaningful after this step.
            return equal ? this : new ChainElement(1);
        }
    }

    /**
     * Starts a chain with the comparison of the given values.
     */
    public static <T extends Comparable<T>> ChainElement compare(T o1, T o2) {
        // Starting from 0 guarantees the first comparison actually runs.
        return new ChainElement(0).compare(o1, o2);
    }

    /**
     * @return See {@link #compare(Comparable, Comparable)}
     */
    public static <T> ChainElement equal(T o1, T o2) {
        return new ChainElement(0).equal(o1, o2);
    }

}
