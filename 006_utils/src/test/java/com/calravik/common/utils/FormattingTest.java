/*
 * Checks TimeUtils' duration strings and FormatUtils' plain decimal output for large, tiny,
 * rounded and non-finite values.
 */
package com.calravik.common.utils;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class FormattingTest {

  @Test
  void durationsForPeople() {
    // 3723004 ms is 3600000 + 120000 + 3000 + 4, which gives 1 h, 2 m, 3 s and 4 ms; a zero
    // duration still prints its smallest unit.
    assertEquals("1h:2m:3s:4ms", TimeUtils.toStringMs(3723004));
    assertEquals("1μs:500ns", TimeUtils.toStringNs(1500));
    assertEquals("0ms", TimeUtils.toStringMs(0));
    assertEquals("0ns", TimeUtils.toStringNs(0));
    // Only the prefix is checked, because the time elapsed between the two clock reads may add
    // milliseconds.
    assertTrue(TimeUtils.toStringDeltaFromMs(System.currentTimeMillis() - 2000).startsWith("2s"));
  }

  @Test
  void numbersWithoutScientificNotation() {
    assertEquals("10000000000", FormatUtils.format(1.0E10));
    assertEquals("0.00001", FormatUtils.format(1.0E-5));
    // With 3 fraction digits, 0.123456789 becomes .123, and the integer part is still printed in
    // full, without an exponent.
    assertEquals("1234567.123", FormatUtils.format(1234567.123456789, 3));
    assertEquals("NaN", FormatUtils.format(Double.NaN));
    assertEquals("-Infinity", FormatUtils.format(Double.NEGATIVE_INFINITY));
  }
}
