package com.calravik.common.utils;

import java.text.NumberFormat;
import java.util.Locale;

public final class FormatUtils {

  private FormatUtils(){}

  /**
   * NumberFormat is not thread-safe, so each thread has its own instance. Settings are reapplied
   * on every call because the instance is reused.
   */
  private static final ThreadLocal<NumberFormat> NUMBER_FORMAT_THREAD_LOCAL =
      ThreadLocal.withInitial(() -> NumberFormat.getInstance(Locale.US));

  /**
   * Formats a double with US locale and no grouping
   * @param number to format
   * @return double value without scientific notation
   */
  public static String format(final double number) {
    return format(number, 10);
  }

  /**
   * Formats a double with US locale and no grouping
   * @param number to format
   * @param maximumFractionDigits input
   * @return double value without scientific notation
   */
  public static String format(final double number, int maximumFractionDigits) {
    // NaN and infinities bypass the formatter and become "NaN", "Infinity" or "-Infinity".
    if (!Double.isFinite(number)) {
      return Double.toString(number);
    }
    final NumberFormat format = NUMBER_FORMAT_THREAD_LOCAL.get();
    // For example, format(1234567.123456789, 3) gives "1234567.123".
    format.setMaximumFractionDigits(maximumFractionDigits);
    format.setGroupingUsed(false);
    return format.format(number);
  }

}
