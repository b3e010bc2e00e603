/*
 * Static helpers that combine, bridge, schedule and retry CompletableFuture work. The allOf
 * variants wait for every input and then join each one in order, while the successfulAsList
 * variants first turn each failure into a null value so one failed input does not fail the whole
 * list. listenableFuture and completableFuture copy a result or failure from one future type into
 * a new future of the other type through a completion callback. callAsync, flatCallAsync and
 * flatCall run a Callable and route its value or thrown error into a fresh future, and
 * computeWithRetries polls a provider on a scheduler, waiting the next listed delay before each
 * try.
 */
package com.calravik.common.java8;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

public final class MoreFutures {

    private MoreFutures() {
    }

    /**
     * Resulting future will be complete, when all of the futures
     * in <code>futures</code> collection will be complete;
     * resulting future will be exceptionally complete, if any of the futures
     * in <code>futures</code> collection will be exceptionally complete.
     */
    public static <T> CompletableFuture<List<T>> allOf(Collection<CompletableFuture<T>> futures) {
        // An empty collection gives an already completed future and so an empty list; if any input
        // fails, allDone fails and thenApply is skipped, so the failure passes through.
        CompletableFuture<Void> allDone = CompletableFuture.allOf(futures.toArray(new CompletableFuture[futures.size()]));
        // Every input is done when this runs, so join never blocks; the list follows the
        // collection's iteration order.
        return allDone.thenApply(v -> futures.stream().map(CompletableFuture::join).collect(Collectors.toList()));
    }

    /**
     * Java8's erasure hack for more convenient futures list interop
     */
    public static CompletableFuture<List<?>> allOf4QuestionMarked(Collection<CompletableFuture<?>> futures) {
        CompletableFuture<?> allDone = CompletableFuture.allOf(futures.toArray(new CompletableFuture[futures.size()]));
        return allDone.thenApply(v -> futures.stream().map(CompletableFuture::join).collect(Collectors.toList()));
    }

    /**
     * The same as {@link #allOf(java.util.Collection)} but never fails
     */
    public static <T> CompletableFuture<List<T>> successfulAsList(List<CompletableFuture<T>> futures) {
        // Failures and cancellations are both mapped to null, e.g. inputs [done 1, failed, done 3]
        // give [1, null, 3].
        return allOf(futures.stream().map(f -> f.exceptionally(ignore -> null)).collect(Collectors.toList()));
    }

    /**
     * Java8's erasure hack for more convenient futures list interop
     * The same as {@link #allOf4QuestionMarked(java.util.Collection)} but never fails
     */
    public static CompletableFuture<List<?>> successfulAsList4QuestionMarked(List<CompletableFuture<?>> futures) {
        return allOf4QuestionMarked(futures.stream().map(f -> f.exceptionally(ignore -> null)).collect(Collectors.toList()));
    }

    public static <V> ListenableFuture<V> listenableFuture(CompletableFuture<V> future) {

        SettableFuture<V> result = SettableFuture.create();
        // handle fires on success and on failure alike; its null return is unused, only the effect
        // on result matters.
        future.handle((v, t) -> {
            if (t != null) {
                result.setException(t);
            } else {
                result.set(v);
            }
            return null;
        });

        return result;
    }

    public static <V> CompletableFuture<V> completableFuture(ListenableFuture<V> future) {

        CompletableFuture<V> completable = new CompletableFuture<>();

        // Both outcomes of the Guava future are copied across, so the new future completes exactly
        // once, when the source does.
        Futures.addCallback(future, new FutureCallback<V>() {
            @Override
            public void onSuccess(V result) {
                completable.complete(result);
            }

            @Override
            public void onFailure(Throwable t) {
                completable.completeExceptionally(t);
            }
        });

        return completable;
    }

    public static <V> CompletableFuture<V> callAsync(Callable<V> callable, Executor executor) {
        CompletableFuture<V> result = new CompletableFuture<>();
        // Any Throwable from the callable, unchecked ones included, completes the future
        // exceptionally instead of escaping into the executor thread; cancelling the returned
        // future does not stop the callable.
        executor.execute(() -> {
            try {
                result.complete(callable.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });

        return result;
    }

    public static <V> CompletableFuture<V> flatCallAsync(Callable<CompletableFuture<V>> callable, Executor executor) {
        CompletableFuture<V> result = new CompletableFuture<>();
        executor.execute(() -> {
            try {
                // The inner future may finish later, and its outcome is copied when it does; if
                // the callable returns null, the resulting NullPointerException is caught below
                // and fails result.
                callable.call().whenComplete((v, e) -> {
                    if (e == null) {
                        result.complete(v);
                    } else {
                        result.completeExceptionally(e);
                    }
                });
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });

        return result;
    }

    public static <V> CompletableFuture<V> flatCall(Callable<CompletableFuture<V>> callable) {
        // directExecutor runs the callable on the calling thread, so a synchronous failure is
        // already recorded in the returned future rather than thrown.
        return flatCallAsync(callable, MoreExecutors.directExecutor());
    }

    public static void scheduleCancel(CompletableFuture<?> future, long time, TimeUnit timeUnit, ScheduledExecutorService executor) {
        // The scheduled task cancels without interrupting; the whenComplete below cancels that
        // task once the future finishes by any path, so it does not run after the future is
        // already done.
        ScheduledFuture<Boolean> timeout = executor.schedule(() -> future.cancel(false), time, timeUnit);
        future.whenComplete((x, y) -> timeout.cancel(false));
    }

    public static <V> CompletableFuture<V> completedExceptionally(Exception e) {
        CompletableFuture<V> result = new CompletableFuture<>();
        result.completeExceptionally(e);
        return result;
    }

    public static <O> CompletableFuture<O> anyOf(Collection<CompletableFuture<O>> futures) {
        // CompletableFuture.anyOf yields CompletableFuture<Object>, so this cast relies on every
        // input sharing type O; the first input to finish, normally or exceptionally, decides the
        // result.
        return (CompletableFuture<O>) CompletableFuture.anyOf(futures.toArray(new CompletableFuture[futures.size()]));
    }

    public static <O> CompletableFuture<O> completeOneCancelOthers(Collection<CompletableFuture<O>> futures) {
        Preconditions.checkNotNull(futures, " null parameter");
        // CompletableFuture.anyOf over no futures never completes, which is why an empty
        // collection is rejected here.
        Preconditions.checkArgument(!futures.isEmpty(), " should not be empty ");

        CompletableFuture<O> result = anyOf(futures);
        // Once a winner exists, every input not yet done is cancelled without interruption.
        result.whenComplete((o, throwable) -> {
            for (CompletableFuture<O> option : futures) {
                if (!option.isDone()) {
                    option.cancel(false);
                }
            }
        });
        return result;
    }

    public static <O> CompletableFuture<O> completeOneCancelOthers(CompletableFuture<O> one, CompletableFuture<O> other) {
        return completeOneCancelOthers(Arrays.asList(one, other));
    }

    public static <O> CompletableFuture<O> computeWithRetries(
            ScheduledExecutorService schedule,
            Callable<Optional<O>> provider,
            Iterable<Long> timeouts
    ) {

        Preconditions.checkNotNull(schedule, " schedule parameter should not be null");
        Preconditions.checkNotNull(provider, " provider parameter should not be null");
        Preconditions.checkNotNull(timeouts, " timeoutsInMsArray parameter should not be null");

        // The iterator is shared with the task, and each retry consumes one delay. Example with
        // [100, 500]: the first call runs after 100 ms; on an empty Optional a second call runs
        // 500 ms later; if that is also empty, result fails with TimeoutException.
        Iterator<Long> timeoutIterator = timeouts.iterator();
        Preconditions.checkArgument(timeoutIterator.hasNext(), " timeouts should not be empty ");
        Long timeout = timeoutIterator.next();

        CompletableFuture<O> result = new CompletableFuture<>();

        schedule.schedule(new Runnable() {
            @Override
            public void run() {

                try {
                    Optional<O> call = provider.call();
                    if (call.isPresent()) {
                        result.complete(call.get());
                    } else {
                        if (timeoutIterator.hasNext()) {
                            // Rescheduling this same Runnable keeps the shared iterator and
                            // result.
                            schedule.schedule(this, timeoutIterator.next(), TimeUnit.MILLISECONDS);
                        } else {
                            result.completeExceptionally(
                                    new TimeoutException("All timeouts are exhausted")
                            );
                        }
                    }
                } catch (NoSuchElementException ignored) {
                    // A NoSuchElementException thrown by the provider or by the iterator is
                    // reported as exhausted timeouts too.
                    result.completeExceptionally(
                            new TimeoutException("All timeouts are exhausted")
                    );
                } catch (Throwable throwable) {
                    // Any other failure, including a null Optional from the provider, ends the
                    // retries at once.
                    result.completeExceptionally(throwable);
                }

            }
        }, timeout, TimeUnit.MILLISECONDS);

        return result;
    }

    public static <O> CompletableFuture<O> computeWithRetries(
            ScheduledExecutorService schedule,
            Callable<Optional<O>> provider,
            long timeout
    ) {

        // A single delay means exactly one attempt, made after timeout milliseconds.
        return computeWithRetries(schedule, provider, Collections.singleton(timeout));

    }

}
