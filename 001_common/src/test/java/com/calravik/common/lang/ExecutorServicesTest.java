package com.calravik.common.lang;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import static org.junit.jupiter.api.Assertions.*;

class ExecutorServicesTest {

    @Test
    void queuedTasksAreReturnedAndCancelled() throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        CountDownLatch started = new CountDownLatch(1);
        executor.submit(() -> {
            started.countDown();
            Thread.sleep(10_000);
            return null;
        });
        started.await();
        Future<?> first = executor.submit(() -> { });
        Future<?> second = executor.submit(() -> { });

        List<Runnable> queued = ExecutorServices.shutdownAndCancelQueued(executor);

        assertEquals(2, queued.size());
        assertTrue(first.isCancelled());
        assertTrue(second.isCancelled());
    }
}
