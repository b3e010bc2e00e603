package com.calravik.common.concurrent;

import org.junit.jupiter.api.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class DynamicExecutorServiceTest {

    @Test
    void growsBeforeQueueing() throws Exception {
        DynamicExecutorService pool = new DynamicExecutorService(DaemonThreadFactory.forName("dynamic"), 1, 3);
        CountDownLatch running = new CountDownLatch(3);
        CountDownLatch release = new CountDownLatch(1);
        for (int i = 0; i < 3; i++) {
            pool.execute(() -> {
                running.countDown();
                await(release);
            });
        }
        assertTrue(running.await(5, TimeUnit.SECONDS));
        assertEquals(3, pool.getPoolSize());
        CountDownLatch fourth = new CountDownLatch(1);
        pool.execute(fourth::countDown);
        assertEquals(1, pool.getTasks().size());
        release.countDown();
        assertTrue(fourth.await(5, TimeUnit.SECONDS));
        assertEquals(3, pool.getPoolSize());

        pool.shutdown();
        assertThrows(RejectedExecutionException.class, () -> pool.execute(() -> { }));
    }

    @Test
    void reusesAFreeThreadInsteadOfGrowing() throws Exception {
        DynamicExecutorService pool = new DynamicExecutorService(DaemonThreadFactory.forName("dynamic"), 1, 3);
        pool.submit(() -> { }).get();
        for (int i = 0; i < 100 && pool.getActiveCount() > 0; i++) {
            Thread.sleep(10);
        }
        pool.submit(() -> { }).get();
        assertEquals(1, pool.getLargestPoolSize());
        pool.shutdown();
    }

    private static void await(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
