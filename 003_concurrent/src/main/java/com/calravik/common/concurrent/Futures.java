/*
 * Deprecated adapters that expose MoreFutures retry computations as Guava ListenableFutures, and a
 * oneOf race between futures. The retry overloads convert the provider's Guava Optional to
 * java.util.Optional and pass the timeouts either as a list or as an endless iterator. In oneOf,
 * each option gets a One listener that shares one SettableFuture. The first option to finish
 * without being cancelled sets that future and cancels the rest.
 */
package com.calravik.common.concurrent;

import com.calravik.common.java8.MoreFutures;
import com.calravik.common.java8.Optionals;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Predicate;
import java.util.stream.Collectors;

@Deprecated
public class Futures {

    @Deprecated
    public static<O> ListenableFuture<O> computeWithRetries(ScheduledExecutorService schedule, Callable<Optional<O>> provider, long[] timeoutsInMsArray) {
        // Boxes the timeout array into a List<Long> in the same order.
        CompletableFuture<O> future = MoreFutures
                .computeWithRetries(
                        schedule,
                        () -> Optionals.fromGuava(provider.call()),
                        Arrays.stream(timeoutsInMsArray).boxed().collect(Collectors.toList()) );

        return MoreFutures.listenableFuture(future);
    }

    @Deprecated
    public static<O> ListenableFuture<O> computeWithRetries(ScheduledExecutorService schedule, Callable<Optional<O>> provider, Callable<Long> timeoutProvider) {
        CompletableFuture<O> future = MoreFutures
                .computeWithRetries(
                        schedule,
                        () -> Optionals.fromGuava(provider.call()),
                        () -> new Iterator<Long>() {

                            @Override
                            public boolean hasNext() {
                                return true;
                            }

                            @Override
                            public Long next() {
                                try {
                                    return timeoutProvider.call();
                                } catch (Exception e) {
                                    throw (NoSuchElementException) new NoSuchElementException().initCause(e);
                                }
                            }
                        });

        return MoreFutures.listenableFuture(future);
    }

    @Deprecated
    public static <O> ListenableFuture<O> oneOf(ListenableFuture<O> one, ListenableFuture<O> two) {
        return oneOf(Arrays.asList(one, two));
    }

    @Deprecated
    public static <O> ListenableFuture<O> oneOf(Collection<ListenableFuture<O>> options) {
        // A null or empty collection fails here, before any listener is attached.
        Preconditions.checkNotNull(options, " null parameter");

        Preconditions.checkArgument(!options.isEmpty(), " should not be empty ");

        SettableFuture<O> result = SettableFuture.create();
        // result is never returned, so only One can cancel it, once every option is cancelled; the
        // listener then cancels all options again, which does nothing to those already cancelled.
        result.addListener(
                () -> {
                    if (result.isCancelled()) {
                        for (ListenableFuture<O> option : options) {
                            option.cancel(true);
                        }
                    }
                }, MoreExecutors.sameThreadExecutor());

        for (ListenableFuture<O> option : options) {
            option.addListener(
                    One.create(
                            result, option, options.stream().filter(((Predicate<ListenableFuture<O>>) (o) -> Objects.equals(o, option)).negate()).collect(Collectors.toList())),
                    MoreExecutors.sameThreadExecutor());
        }
        // successfulAsList finishes only after every option has succeeded, failed or been
        // cancelled, so the returned future also waits for the losers. getUnchecked then throws
        // CancellationException for a cancelled result and wraps a failure in an unchecked
        // exception.
        return com.google.common.util.concurrent.Futures.transform(
                com.google.common.util.concurrent.Futures.successfulAsList(options),
                (List<O> values) -> com.google.common.util.concurrent.Futures.getUnchecked(result));
    }

    private Futures() {
    }

    private static class One<T> implements Runnable {

        private final SettableFuture<T> result;
        private final Future<T> theOne;
        private final Iterable<? extends Future<T>> others;

        public One(SettableFuture<T> result, Future<T> theOne, Iterable<? extends Future<T>> others) {
            this.result = result;
            this.theOne = theOne;
            this.others = others;
        }

        public One(SettableFuture<T> result, Future<T> one, ListenableFuture<T> other) {
            this(result, one, Collections.singletonList(other));
        }

        @Override
        public void run() {
            // A cancelled option never sets result. It cancels result only when every other option
            // is cancelled too; a lone option has no others, so cancelling it cancels result.
            if (theOne.isCancelled()) {
                if (!result.isDone() && !result.isCancelled())
                    cancelResultIfAllCanceled();
                return;
            }

            if (result.isDone() || result.isCancelled()) {
                return;
            }

            boolean shouldCancelOthersFutures = false;
            try {
                // get does not block because the listener runs after the option completes. set
                // returns true only for the first caller, so only the winner cancels the others.
                shouldCancelOthersFutures = result.set(theOne.get());
            } catch (CancellationException ignored) {
                // The option was cancelled after the check above, so it is handled like that
                // branch.
                cancelResultIfAllCanceled();
            } catch (InterruptedException e) {
                shouldCancelOthersFutures = result.setException(e);
            } catch (ExecutionException e) {
                // Unwraps the cause, so result fails with the same exception the option did.
                shouldCancelOthersFutures = result.setException(e.getCause());
            } catch (Exception e) {
                shouldCancelOthersFutures = result.setException(e);
            } finally {
                if (shouldCancelOthersFutures) {
                    for (Future<T> other : others) {
                        other.cancel(true);
                    }
                }
            }
        }

        /**
         * Checks only the other options, since callers reach this after theOne is cancelled; it
         * stops at the first one that is not cancelled.
         */
        private void cancelResultIfAllCanceled() {
            boolean allCanceled = true;
            for (Future<T> other : others) {
                if (!other.isCancelled()) {
                    allCanceled = false;
                    break;
                }
            }

            if (allCanceled)
                result.cancel(true);
        }

        public static <O> One<O> create(SettableFuture<O> result, ListenableFuture<O> one, ListenableFuture<O> other) {
            return new One<>(result, one, other);
        }

        public static <O> Runnable create(SettableFuture<O> result, ListenableFuture<O> one, Iterable<ListenableFuture<O>> others) {
            return new One<>(result, one, others);
        }

    }
}
