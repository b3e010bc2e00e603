package com.calravik.common.java8;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.*;

class MoreFuturesTest {

    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private static final IllegalStateException FAILURE = new IllegalStateException("failure");

    @AfterAll
    static void stop() {
        scheduler.shutdownNow();
    }

    private static Throwable cause(CompletableFuture<?> future) {
        return assertThrows(ExecutionException.class, () -> future.get(5, TimeUnit.SECONDS)).getCause();
    }

    @Test
    void joining() throws Exception {
        CompletableFuture<String> late = new CompletableFuture<>();
        CompletableFuture<List<String>> all = MoreFutures.allOf(Arrays.asList(late, CompletableFuture.completedFuture("b")));
        assertFalse(all.isDone());
        late.complete("a");
        assertEquals(Arrays.asList("a", "b"), all.get());
        assertSame(FAILURE, cause(MoreFutures.allOf(Arrays.asList(late, MoreFutures.completedExceptionally(FAILURE)))));
        assertEquals(Arrays.asList("a", null),
                MoreFutures.successfulAsList(Arrays.asList(late, MoreFutures.<String>completedExceptionally(FAILURE))).get());
        assertEquals(Arrays.asList(1, "b", null), MoreFutures.successfulAsList4QuestionMarked(Arrays.asList(
                CompletableFuture.completedFuture(1), CompletableFuture.completedFuture("b"), MoreFutures.completedExceptionally(FAILURE))).get());
        assertSame(FAILURE, cause(MoreFutures.allOf4QuestionMarked(Arrays.asList(late, MoreFutures.completedExceptionally(FAILURE)))));
        assertEquals(Collections.emptyList(), MoreFutures.allOf(Collections.<CompletableFuture<String>>emptyList()).get());
    }

    @Test
    void bridging() throws Exception {
        SettableFuture<String> guava = SettableFuture.create();
        CompletableFuture<String> fromGuava = MoreFutures.completableFuture(guava);
        guava.set("v");
        assertEquals("v", fromGuava.get());
        SettableFuture<String> failedGuava = SettableFuture.create();
        failedGuava.setException(FAILURE);
        assertSame(FAILURE, cause(MoreFutures.completableFuture(failedGuava)));

        ListenableFuture<String> toGuava = MoreFutures.listenableFuture(CompletableFuture.completedFuture("w"));
        assertEquals("w", toGuava.get());
        ListenableFuture<Object> failedToGuava = MoreFutures.listenableFuture(MoreFutures.completedExceptionally(FAILURE));
        assertSame(FAILURE, assertThrows(ExecutionException.class, failedToGuava::get).getCause());
    }

    @Test
    void calls() throws Exception {
        assertEquals("x", MoreFutures.callAsync(() -> Thread.currentThread().getName(), r -> {
            Thread thread = new Thread(r, "x");
            thread.start();
        }).get(5, TimeUnit.SECONDS));
        assertSame(FAILURE, cause(MoreFutures.callAsync(() -> {
            throw FAILURE;
        }, scheduler)));

        assertEquals("y", MoreFutures.flatCallAsync(() -> CompletableFuture.completedFuture("y"), scheduler).get(5, TimeUnit.SECONDS));
        assertSame(FAILURE, cause(MoreFutures.flatCall(() -> MoreFutures.completedExceptionally(FAILURE))));
        assertSame(FAILURE, cause(MoreFutures.flatCall(() -> {
            throw FAILURE;
        })));
        assertTrue(cause(MoreFutures.flatCall(() -> null)) instanceof NullPointerException);
    }

    @Test
    void races() throws Exception {
        CompletableFuture<String> winner = new CompletableFuture<>();
        CompletableFuture<String> loser = new CompletableFuture<>();
        CompletableFuture<String> race = MoreFutures.completeOneCancelOthers(winner, loser);
        winner.complete("won");
        assertEquals("won", race.get());
        assertTrue(loser.isCancelled());
        assertThrows(IllegalArgumentException.class, () -> MoreFutures.completeOneCancelOthers(Collections.<CompletableFuture<String>>emptyList()));

        CompletableFuture<String> pending = new CompletableFuture<>();
        CompletableFuture<String> completed = CompletableFuture.completedFuture("done");
        MoreFutures.scheduleCancel(pending, 10, TimeUnit.MILLISECONDS, scheduler);
        MoreFutures.scheduleCancel(completed, 10, TimeUnit.MILLISECONDS, scheduler);
        assertThrows(CancellationException.class, () -> pending.get(5, TimeUnit.SECONDS));
        assertEquals("done", completed.get());
    }

    @Test
    void computeWithRetries() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        CompletableFuture<Integer> third = MoreFutures.computeWithRetries(scheduler,
                () -> calls.incrementAndGet() < 3 ? Optional.empty() : Optional.of(calls.get()), Arrays.asList(0L, 10L, 10L));
        assertEquals(3, (int) third.get(5, TimeUnit.SECONDS));
        assertEquals(3, calls.get());

        assertTrue(cause(MoreFutures.computeWithRetries(scheduler, Optional::empty, Arrays.asList(0L, 10L))) instanceof TimeoutException);
        assertSame(FAILURE, cause(MoreFutures.computeWithRetries(scheduler, () -> {
            throw FAILURE;
        }, 0)));
        assertThrows(IllegalArgumentException.class,
                () -> MoreFutures.computeWithRetries(scheduler, Optional::empty, Collections.<Long>emptyList()));
    }
}
