package com.calravik.common.concurrent;

import com.google.common.base.Optional;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.*;

@SuppressWarnings("deprecation")
class FuturesTest {

    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    @AfterAll
    static void stop() {
        scheduler.shutdownNow();
    }

    @Test
    void computeWithRetries() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        assertEquals(2, (int) Futures.computeWithRetries(scheduler,
                () -> calls.incrementAndGet() < 2 ? Optional.absent() : Optional.of(calls.get()), new long[] {0, 10}).get(5, TimeUnit.SECONDS));
        ExecutionException exhausted = assertThrows(ExecutionException.class, () -> Futures.computeWithRetries(scheduler,
                Optional::absent, new long[] {0, 10}).get(5, TimeUnit.SECONDS));
        assertTrue(exhausted.getCause() instanceof TimeoutException);

        AtomicInteger delaysAsked = new AtomicInteger();
        calls.set(0);
        assertEquals(3, (int) Futures.computeWithRetries(scheduler,
                () -> calls.incrementAndGet() < 3 ? Optional.absent() : Optional.of(calls.get()),
                () -> 10L * delaysAsked.incrementAndGet()).get(5, TimeUnit.SECONDS));
        assertEquals(3, delaysAsked.get());
    }

    @Test
    void oneOfTakesTheFirstAndCancelsTheOthers() throws Exception {
        SettableFuture<String> first = SettableFuture.create();
        SettableFuture<String> second = SettableFuture.create();
        ListenableFuture<String> one = Futures.oneOf(first, second);
        first.set("first");
        assertEquals("first", one.get(5, TimeUnit.SECONDS));
        assertTrue(second.isCancelled());

        SettableFuture<String> third = SettableFuture.create();
        SettableFuture<String> fourth = SettableFuture.create();
        Futures.oneOf(third, fourth).cancel(true);
        assertTrue(third.isCancelled());
        assertTrue(fourth.isCancelled());
    }
}
