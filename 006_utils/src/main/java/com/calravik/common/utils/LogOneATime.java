/*
 * Rate-limits logging separately for info and error. Each level has its own OneATime gate and
 * counter, so at most one message per period is written per level. Each written message carries
 * the number of calls since the previous one, and the message supplier runs only for calls that
 * are logged.
 */
package com.calravik.common.utils;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import org.slf4j.Logger;

public class LogOneATime {

  private final OneATime oneATimeInfo;
  private final OneATime oneATimeError;
  private final AtomicInteger counterInfo;
  private final AtomicInteger counterError;

  private final String periodToString;

  public LogOneATime(final long periodMs) {
    this.oneATimeInfo = new OneATime(periodMs);
    this.oneATimeError = new OneATime(periodMs);
    this.counterInfo = new AtomicInteger();
    this.counterError = new AtomicInteger();
    this.periodToString = TimeUtils.toStringMs(periodMs);
  }

  public void error(final Logger logger, final Supplier<String> logMessage) {
    // Suppressed calls are counted too; the count is read and reset in one step for each logged
    // message, so no call is lost.
    counterError.incrementAndGet();
    oneATimeError.make(() -> {
      logger.error("one={}, counter={} for a {}", logMessage.get(), counterError.getAndSet(0), periodToString);
    });
  }

  public void info(final Logger logger, final Supplier<String> logMessage) {
    // With a 1000 ms period, the first call logs counter=1. Four more calls within that second are
    // dropped, and the next call after the period logs counter=5.
    counterInfo.incrementAndGet();
    oneATimeInfo.make(() -> {
      logger.info("one={}, counter={} for a {}", logMessage.get(), counterInfo.getAndSet(0), periodToString);
    });
  }

}
