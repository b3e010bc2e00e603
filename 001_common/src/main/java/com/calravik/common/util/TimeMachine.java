package com.calravik.common.util;

/**
 * A source of the current time, so that code reading the clock can be driven by
 * {@link TestTimeMachine} in tests.
 */
public interface TimeMachine {
	/** @see System#currentTimeMillis() */
	long currentTimeMillis();

	/** @see System#nanoTime() */
	long nanoTime();
}
