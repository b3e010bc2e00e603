/*
 * Stops an executor at once and cancels, with interruption, every drained queued task that is a
 * Future, then returns all drained tasks.
 */
package com.calravik.common.lang;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public final class ExecutorServices {

    private ExecutorServices() {
    }

    public static List<Runnable> shutdownAndCancelQueued(ExecutorService executor) {
        List<Runnable> queued = executor.shutdownNow();
        queued.stream().filter(Future.class::isInstance).map(Future.class::cast).forEach(f -> f.cancel(true));
        return queued;
    }
}
