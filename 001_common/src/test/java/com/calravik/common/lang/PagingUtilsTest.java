package com.calravik.common.lang;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import static org.junit.jupiter.api.Assertions.*;

class PagingUtilsTest {

    private static final Comparator<Integer> ORDER = Comparator.naturalOrder();

    @Test
    void everyPageIsThatSliceOfTheSortedList() {
        Random random = new Random(7);
        for (int size = 1; size <= 25; size++) {
            List<Integer> source = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                source.add(random.nextInt(size));
            }
            List<Integer> copy = new ArrayList<>(source);
            List<Integer> sorted = new ArrayList<>(source);
            sorted.sort(ORDER);
            for (int from = 0; from < size; from++) {
                for (int count = 1; count < size; count++) {
                    assertEquals(sorted.subList(from, Math.min(size, from + count)),
                            PagingUtils.getPage(source, from, count, ORDER),
                            source + " from " + from + " count " + count);
                }
            }
            assertEquals(copy, source);
            assertEquals(sorted, PagingUtils.getPage(source, 1, size, ORDER));
        }
    }

    @Test
    void emptyAndNegativeCounts() {
        List<Integer> source = new ArrayList<>(Collections.nCopies(3, 1));
        assertTrue(PagingUtils.getPage(source, 0, 0, ORDER).isEmpty());
        assertThrows(IllegalArgumentException.class, () -> PagingUtils.getPage(source, 0, -1, ORDER));
    }
}
