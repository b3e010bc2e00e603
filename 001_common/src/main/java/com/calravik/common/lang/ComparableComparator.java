package com.calravik.common.lang;

import java.util.Comparator;

/**
 * Implements the {@link Comparator} interface by calling
 * {@link Comparable#compareTo(Object)}.<br/>
 *
 * @deprecated see {@link java.util.Comparator#naturalOrder()}
 */
@Deprecated
public final class ComparableComparator implements Comparator {

    public static ComparableComparator instance = new ComparableComparator();

    @SuppressWarnings("unchecked")
    @Override
    public int compare(Object o1, Object o2) {
        // Throws ClassCastException if o1 isn't Comparable, and NullPointerException if o1 is
        // null.
        return ((Comparable) o1).compareTo(o2);
    }
}
