/*
 * Returns one page of a list as a full sort by the comparator would order it, without changing the
 * source: getPage checks its arguments, copies the source, and trims the page to what is left.
 * rSelect then partly sorts the copy, quickselect style. Each partition step moves a middle pivot
 * to its final slot, and the recursion goes only into the sides that overlap the page window. It
 * works on subList views, so every swap writes through to the same copy.
 */
package com.calravik.common.lang;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

@Deprecated
public class PagingUtils {
    public static <T> List<T> getPage(
            List<T> source,
            int fromInclusive,
            int count,
            Comparator<T> comparator) {
        // A negative count is rejected before the null checks, so it reports first.
        if (count < 0) {
            throw new IllegalArgumentException("count=" + count);
        }
        Objects.requireNonNull(source, "source");
        Objects.requireNonNull(comparator, "comparator");
        // A zero count returns an immutable empty list and makes no copy.
        if (count == 0) {
            return Collections.emptyList();
        }
        //mutable copy of source list
        List<T> list = new ArrayList<>(source);
        // When count covers the whole copy, the copy is sorted and returned entire.
        if (count >= list.size()) {
            list.sort(comparator);
            return list;
        }
        // A last page that isn't full holds what is left.
        count = Math.min(count, list.size() - fromInclusive);
        // Example: size 10, fromInclusive 8, count 5 gives count 2, so rSelect orders window 8..9
        // and subList(8, 10) is returned.
        rSelect(list, fromInclusive, fromInclusive + count - 1, comparator);
        // The result is a view of the private copy, not of the source.
        return list.subList(fromInclusive, fromInclusive + count);
    }

    /**
     * Places fully ordered elements into left part of {@code list}
     */
    private static <T> void rSelect(List<T> list, int fromInclusive, int toInclusive,
                                    Comparator<T> comparator) {
        //exit path from recursion
        if (fromInclusive == 0 && toInclusive == list.size() - 1) {
            // The window spans the whole (sub)list, so a plain sort ends the recursion; this also
            // covers lists of size one.
            list.sort(comparator);
            return;
        }
        //pick middle position for pivot
        int pivotIndex = list.size() / 2;
        //pivot position may change if earlier lesser elements are encountered during partition
        pivotIndex = partition(list, pivotIndex, comparator);
        // The window starts left of the pivot, so the left side is searched with the window end
        // clipped to its last index.
        if (pivotIndex > fromInclusive) {
            List<T> leftSubList = list.subList(0, pivotIndex);
            rSelect(leftSubList, fromInclusive,
                    Math.min(leftSubList.size() - 1, toInclusive), comparator);
            if (toInclusive > pivotIndex) {
                List<T> rightSubList = list.subList(pivotIndex + 1, list.size());
                // Right-side index 0 is pivotIndex + 1 here, so the window end shifts; pivot 4 and
                // end 6 give 0..1.
                rSelect(rightSubList, 0,
                        toInclusive - pivotIndex - 1, comparator);
            }
        } else if (pivotIndex == fromInclusive) {
            if (toInclusive > fromInclusive) {
                List<T> rightSubList = list.subList(pivotIndex + 1, list.size());
                rSelect(rightSubList, 0,
                        toInclusive - pivotIndex - 1, comparator);
            }
        } else {
            // The whole window lies right of the pivot; pivot 5 and window 8..9 give 2..3 in the
            // right sublist.
            List<T> rightSubList = list.subList(pivotIndex + 1, list.size());
            rSelect(rightSubList, fromInclusive - pivotIndex - 1,
                    toInclusive - pivotIndex - 1, comparator);
        }
    }

    //Lomuto partition scheme, return pivot position
    private static <T> int partition(List<T> list, int pivotIndex, Comparator<T> comparator) {
        int storeIndex = 0;
        T pivotValue = list.get(pivotIndex);
        //swap pivot with the right-most elem
        swap(list, pivotIndex, list.size() - 1);
        // The last slot holds the pivot and is skipped; elements equal to it are packed left.
        for (int i = 0; i < list.size() - 1; i++) {
            //encountered not greater than pivot
            if (comparator.compare(list.get(i), pivotValue) <= 0) {
                swap(list, storeIndex, i);
                storeIndex++;
            }
        }
        // Everything before storeIndex is not greater than the pivot and everything after is
        // greater, so this is its sorted slot.
        swap(list, list.size() - 1, storeIndex);
        return storeIndex;
    }

    private static <T> void swap(List<T> list, int i, int j) {
        T tmp = list.get(i);
        list.set(i, list.get(j));
        list.set(j, tmp);
    }
}
