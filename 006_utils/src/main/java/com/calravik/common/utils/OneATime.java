/*
 * Runs a task at most once per period across threads. The stored time starts at zero, so the first
 * call runs, and the compare-and-set lets only one caller claim each expired period while the
 * others skip.
 */
package com.calravik.common.utils;

import java.util.concurrent.atomic.AtomicLong;

public class OneATime {

  private final long periodMs;
  private final AtomicLong lastTimeMs;

  public OneATime(final long periodMs) {
    this.periodMs = periodMs;
    this.lastTimeMs = new AtomicLong();
  }

  public long getPeriodMs() {
    return periodMs;
  }

  public void make(final Runnable run) {
    final long currTime = System.currentTimeMillis();
    final long lastTime = lastTimeMs.get();

    if (currTime - lastTime > periodMs && lastTimeMs.compareAndSet(lastTime, currTime)) {
      run.run();
    }
  }

}
