/*
 * Wraps a task so that each run installs a captured MDC context map, calls a before-callback, runs
 * the task, and calls an after-callback in a finally block. Runtime exceptions are logged and
 * rethrown. The two callbacks receive this wrapper and can call updateTime, so one stamp splits
 * the time spent waiting from the time spent running.
 */
package com.calravik.common.concurrent.jmx;

import java.util.Map;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

class StatRunnable implements Runnable {

    private final Runnable runnable;

    private final Consumer<StatRunnable> beforeExecute;

    private final Consumer<StatRunnable> afterExecute;

    /**
     * Epoch milliseconds of construction or of the last updateTime call; it is not synchronized
     * and is only updated from the thread running the task.
     */
    private long time;

    @Nullable
    private final Map<String, String> contextMap;

    private static final Logger logger = LoggerFactory.getLogger(StatRunnable.class);

    StatRunnable(Consumer<StatRunnable> beforeExecute, Runnable runnable, Consumer<StatRunnable> afterExecute, @Nullable Map<String, String> contextMap) {
        this.time = System.currentTimeMillis();
        this.runnable = runnable;
        this.beforeExecute = beforeExecute;
        this.afterExecute = afterExecute;
        this.contextMap = contextMap;
    }

    public void run() {
        // A null map means the submitting thread had no MDC context, so the worker's MDC is left
        // untouched.
        if (contextMap != null) {
            MDC.setContextMap(contextMap);
        }
        beforeExecute.accept(this);
        try {
            runnable.run();
        } catch (RuntimeException exception) {
            logger.error("Caught during runnable.run(), {}", runnable, exception);
            // Rethrown, so the task's future fails with it, as Errors do.
            throw exception;
        } finally {
            afterExecute.accept(this);

            // MDC is cleared only when this wrapper set it, so it does not leak into the worker's
            // next task.
            if (contextMap != null) {
                MDC.clear();
            }
        }
    }

    /**
     * Returns the previous stamp and restamps with the current time, so "now minus the result" is
     * the time since the last stamp; e.g. created at 1000 and started at 1250 gives 250.
     */
    public long updateTime() {
        long t = this.time;
        this.time = System.currentTimeMillis();
        return t;
    }

    @Override
    public String toString() {
        return "StatRunnable{" +
                "runnable=" + runnable +
                '}';
    }
}
