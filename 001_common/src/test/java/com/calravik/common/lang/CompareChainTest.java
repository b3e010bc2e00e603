package com.calravik.common.lang;

import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

class CompareChainTest {

    @Test
    void chainDecidesOnFirstUnequalPairWithNullsFirst() {
        assertTrue(CompareChain.compare("a", "b").compare(2, 1).result() < 0);
        assertTrue(CompareChain.compare("a", "a").compare(2, 1).result() > 0);
        assertTrue(CompareChain.compare(null, "a").result() < 0);
        assertTrue(CompareChain.compare("a", null).result() > 0);
        assertTrue(CompareChain.compare((String) null, null).equal());
        assertTrue(CompareChain.equal(new BigDecimal("1.0"), new BigDecimal("1.00")).equal());
        assertFalse(CompareChain.equal("a", "a").equal(1, 2).equal());
        assertTrue(ComparableComparator.instance.compare(1, 2) < 0);
    }

    @Test
    @SuppressWarnings("unchecked")
    void sortableWrappersSortByObjectAndFormatOnce() {
        int[] formatted = new int[1];
        Formatter<Integer> formatter = i -> {
            formatted[0]++;
            return "#" + i;
        };
        List<SortableWrapper<Integer>> wrappers = Arrays.asList(
                SortableWrapper.sortableWrapper(formatter, 3), SortableWrapper.sortableWrapper("one", 1), new SortableWrapper<>(formatter, 2));
        Collections.sort(wrappers);
        assertEquals("[one, #2, #3]", wrappers.toString());
        wrappers.toString();
        assertEquals(2, formatted[0]);
    }
}
