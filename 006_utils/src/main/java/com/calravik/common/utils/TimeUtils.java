/*
 * Formats a duration as colon-joined parts from days down to nanoseconds, leaving out zero parts;
 * for example, 90061000 ms becomes "1d:1h:1m:1s". The public methods differ only in the input
 * unit, or in measuring the time elapsed since a millisecond timestamp.
 */
package com.calravik.common.utils;

import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;
import java.util.concurrent.TimeUnit;

public final class TimeUtils {

  private enum TUnit {

    DAYS(TimeUnit.DAYS, "d"),
    HOURS(TimeUnit.HOURS, "h"),
    MIN(TimeUnit.MINUTES, "m"),
    SEC(TimeUnit.SECONDS, "s"),
    MS(TimeUnit.MILLISECONDS, "ms"),
    MICRO(TimeUnit.MICROSECONDS, "μs"),
    NANO(TimeUnit.NANOSECONDS, "ns");

    private final TimeUnit timeUnit;
    private final String shortName;

    TUnit(TimeUnit timeUnit, String shortName) {
      this.timeUnit = timeUnit;
      this.shortName = shortName;
    }

    public TimeUnit getTimeUnit() {
      return timeUnit;
    }

    public String getShortName() {
      return shortName;
    }

    /**
     * Yields the suffix for the zero case in impl, or "N/A" for a null unit.
     */
    public static String computeShortName(final TimeUnit timeUnit) {
      return timeUnit == null ? "N/A" :
          Arrays.stream(TUnit.values()).filter(t -> t.timeUnit.equals(timeUnit)).findFirst()
              .map(TUnit::getShortName).orElse("N/A");
    }
  };
  /**
   * The loop in impl relies on this declaration order, coarsest first, to take off the largest
   * part before the finer ones.
   */
  private static final List<TUnit> timeUnits = Arrays.asList(TUnit.values());

  private TimeUtils() {}

  public static String toStringDeltaFromMs(final long timestampMs){
    // A timestamp in the future gives a negative duration and so negative parts.
    return impl(System.currentTimeMillis() - timestampMs, TimeUnit.MILLISECONDS);
  }

  public static String toStringMs(final long timeMs) {
    return impl(timeMs, TimeUnit.MILLISECONDS);
  }

  public static String toStringNs(final long timeNs) {
    return impl(timeNs, TimeUnit.NANOSECONDS);
  }

  private static String impl(final long duration, final TimeUnit timeUnit) {
    if (duration == 0L) {
      return "0" + TUnit.computeShortName(timeUnit);
    }
    final StringJoiner builder = new StringJoiner(":");
    long acc = duration;
    // Each unit takes the whole count of the remainder, which is then subtracted back in the input
    // unit. For example, 1500 ns gives 0 for every unit down to ms, then "1μs" with 500 left, then
    // "500ns", for "1μs:500ns".
    for (TUnit tUnit : timeUnits) {
      final long convert = tUnit.timeUnit.convert(acc, timeUnit);
      // convert truncates toward zero, so a negative duration yields negative parts, e.g. -1500 ms
      // gives "-1s:-500ms".
      if (convert != 0) {
        builder.add(convert + tUnit.shortName);
        acc -= timeUnit.convert(convert, tUnit.timeUnit);
        if (acc == 0) {
          return builder.toString();
        }
      }
    }
    return builder.toString();
  }

}
