package com.calravik.common.util;

import java.util.concurrent.TimeUnit;

public class TestTimeMachine implements TimeMachine {
	/** The time to control. */
	private volatile long timeNs;

	@Override
	public long currentTimeMillis() {
		// Truncates, e.g. 1_999_999 ns gives 1 ms.
		return TimeUnit.NANOSECONDS.toMillis(timeNs);
	}

	@Override
	public long nanoTime() {
		return timeNs;
	}

	public void setTimeMs(long timeMs) {
		// convert saturates at Long.MAX_VALUE or Long.MIN_VALUE on overflow.
		this.timeNs = TimeUnit.NANOSECONDS.convert(timeMs, TimeUnit.MILLISECONDS);
	}

	/** Allows to set time with ns precision */
	public void setTimeNs(long timeNs) {
		this.timeNs = timeNs;
	}

	/** Set time in the specified units */
	public void setTime(long time, TimeUnit timeUnit) {
		// toNanos saturates on overflow as well.
		setTimeNs(timeUnit.toNanos(time));
	}

	@Override
	public String toString() {
		return "TestTimeMachine{" +
				"timeNs=" + timeNs +
				'}';
	}
}
