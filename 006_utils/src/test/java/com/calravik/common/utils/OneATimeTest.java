/*
 * Checks OneATime and LogOneATime, each with a 200 ms period. OneATime runs at most one action per
 * period and skips the rest. LogOneATime lets at most one message per level through each period.
 * It adds to it the number of calls at that level since the last one logged, this one included,
 * and the period.
 */
package com.calravik.common.utils;

import org.junit.jupiter.api.Test;
import org.slf4j.Logger;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class OneATimeTest {

  @Test
  void runsOnceAPeriod() throws Exception {
    OneATime oneATime = new OneATime(200);
    int[] runs = new int[1];
    oneATime.make(() -> runs[0]++);
    oneATime.make(() -> runs[0]++);
    assertEquals(1, runs[0]);
    // 250 ms is longer than the 200 ms period, so the next make runs its action again.
    Thread.sleep(250);
    oneATime.make(() -> runs[0]++);
    assertEquals(2, runs[0]);
  }

  @Test
  void logsOnceAPeriodWithTheCallsInIt() throws Exception {
    List<String> logged = new ArrayList<>();
    // A dynamic proxy implements Logger and records each call as the method name plus its second
    // argument, read as an Object array, which the logged strings show as message, count and
    // period.
    Logger logger = (Logger) Proxy.newProxyInstance(Logger.class.getClassLoader(), new Class<?>[] {Logger.class},
        (proxy, method, args) -> {
          logged.add(method.getName() + Arrays.toString((Object[]) args[1]));
          return null;
        });
    LogOneATime log = new LogOneATime(200);
    for (int i = 0; i < 3; i++) {
      log.info(logger, () -> "busy");
    }
    log.error(logger, () -> "failed");
    Thread.sleep(250);
    log.info(logger, () -> "still busy");
    // The first busy carries count 1, and error is counted apart with 1. still busy carries 3: the
    // two skipped busy calls plus itself.
    assertEquals(Arrays.asList("info[busy, 1, 200ms]", "error[failed, 1, 200ms]", "info[still busy, 3, 200ms]"), logged);
  }
}
