package com.calravik.common.util;

import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class TimedTest {

	@Test
	void timedSortsByTimestampAndEqualsByValue() {
		List<Timed<String>> values = Arrays.asList(Timed.withTime(3, "a"), Timed.withTime(1, "b"), Timed.withTime(2, "a"));
		assertEquals("[[1 -> b], [2 -> a], [3 -> a]]", new TreeSet<>(values).toString());
		assertEquals(values.get(0), values.get(2));
		assertEquals(values.get(0).hashCode(), values.get(2).hashCode());
		assertNotEquals(values.get(0), values.get(1));
	}

	@Test
	void testTimeMachineReadsBackInMsAndNs() {
		TestTimeMachine time = new TestTimeMachine();
		time.setTimeMs(5);
		assertEquals(5_000_000, time.nanoTime());
		time.setTimeNs(1_999_999);
		assertEquals(1, time.currentTimeMillis());
		time.setTime(2, TimeUnit.SECONDS);
		assertEquals(2000, time.currentTimeMillis());
		assertEquals(2_000_000_000, time.nanoTime());
	}
}
