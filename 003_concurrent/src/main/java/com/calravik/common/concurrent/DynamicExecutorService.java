/*
 * Makes a ThreadPoolExecutor add threads up to its maximum before it queues tasks, rather than
 * only once the queue is full. The work queue is wrapped so that offer refuses a task while no
 * worker is counted free, which makes the executor try to start a thread. When the pool is already
 * at maximum, the rejection handler puts the task straight into the real queue. It calls the given
 * handler only if the executor is terminating or terminated, or if that queue refuses. One shared
 * CountsHolder tracks free workers through the thread factory wrapper and the beforeExecute and
 * afterExecute hooks.
 */
package com.calravik.common.concurrent;

import com.google.common.util.concurrent.ForwardingBlockingQueue;

import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DynamicExecutorService extends ThreadPoolExecutor {

    /**
     * A single AbortPolicy is shared by every instance built without an explicit handler, so those
     * instances throw RejectedExecutionException when the real queue also refuses.
     */
    private final static RejectedExecutionHandler defaultHandler = new AbortPolicy();

    private final CountsHolder counts;

    public DynamicExecutorService(ThreadFactory factory, int corePoolSize, int maxPoolSize) {
        this(factory, corePoolSize, maxPoolSize, 60L, TimeUnit.SECONDS);
    }

    public DynamicExecutorService(ThreadFactory threadFactory, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit) {
        this(corePoolSize, maximumPoolSize, keepAliveTime, unit, new LinkedBlockingQueue<Runnable>(), threadFactory);
    }

    public DynamicExecutorService(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        this(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, defaultHandler);
    }

    public DynamicExecutorService(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        this(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, defaultHandler);
    }

    public DynamicExecutorService(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
        this(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, Executors.defaultThreadFactory(), handler);
    }

    public DynamicExecutorService(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        this(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler, new CountsHolder());
    }

    private DynamicExecutorService(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler, CountsHolder counts) {
        // The same CountsHolder goes to the queue wrapper and the thread factory wrapper and is
        // kept for the hooks, so all of them read and update one set of counters.
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, new TrickyBlockingQueue<>(workQueue, counts), new InnerThreadFactory(threadFactory, counts), new InnerRejectedExecutionHandler(handler));
        this.counts = counts;
    }

    /**
     * Returns the wrapping queue; reads and removals pass through to the supplied work queue.
     */
    public Queue<Runnable> getTasks() {
        return getQueue();
    }

    @Override
    final protected void beforeExecute(Thread t, Runnable r) {
        counts.beforeExecute();
    }

    @Override
    final protected void afterExecute(Runnable r, Throwable t) {
        counts.afterExecute();
    }

    /**
     * freeThreads rises after each task and falls before a task or when a thread exits.
     * createdThreads lets a newly started thread run its first task without lowering freeThreads,
     * because that thread was never counted free. Example: a new thread sets createdThreads to 1,
     * its first beforeExecute sets it back to 0 and leaves freeThreads at 0, and afterExecute then
     * raises freeThreads to 1.
     */
    private static class CountsHolder {
        private final AtomicInteger createdThreads = new AtomicInteger();
        private final AtomicInteger freeThreads = new AtomicInteger();

        void beforeExecute() {
            if(!useCreatedThreads()) {
                freeThreads.decrementAndGet();
            }
        }

        void afterExecute() {
            freeThreads.incrementAndGet();
        }

        void threadCreated() {
            createdThreads.incrementAndGet();
        }

        void threadStopped() {
            freeThreads.decrementAndGet();
        }

        boolean shouldGrow() {
            // True at the start because freeThreads begins at 0. With core 2, max 4 and all
            // threads busy, the third task is refused, so a third thread starts; the fifth reaches
            // the rejection handler and is queued.
            return freeThreads.get() == 0;
        }

        private boolean useCreatedThreads() {
            // Lowers the count but never below zero and returns the value from before the update,
            // so true means one new-thread credit was used up.
            int nThreads = createdThreads.getAndUpdate(prev -> Math.max(0, prev - 1));
            return nThreads != 0;
        }
    }

    private static class InnerRejectedExecutionHandler implements RejectedExecutionHandler {

        private final RejectedExecutionHandler delegate;

        InnerRejectedExecutionHandler(RejectedExecutionHandler delegate) {
            this.delegate = delegate;
        }

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // The pool is at its maximum size: queue the task directly instead of growing further
            TrickyBlockingQueue<Runnable> trickyBlockingQueue = (TrickyBlockingQueue<Runnable>) executor.getQueue();
            // The cast holds because this handler is only built alongside a TrickyBlockingQueue in
            // the private constructor. offerToDelegate skips the free-worker check, which would
            // only refuse the task again.
            if (executor.isTerminating() || executor.isTerminated() || !trickyBlockingQueue.offerToDelegate(r))
                delegate.rejectedExecution(r, executor);
        }
    }

    private static class InnerThreadFactory implements ThreadFactory {

        private final ThreadFactory delegate;
        private final CountsHolder counts;

        InnerThreadFactory(ThreadFactory delegate, CountsHolder counts) {
            this.delegate = delegate;
            this.counts = counts;
        }

        @Override
        public Thread newThread(Runnable r) {
            // Wraps the worker runnable, so threadCreated runs on the new thread before its first
            // task, and threadStopped runs when its run loop ends, even through an exception.
            return delegate.newThread(() -> {
                counts.threadCreated();
                try {
                    r.run();
                } finally {
                    counts.threadStopped();
                }
            });
        }
    }

    /**
     * Only offer is changed; every other call is forwarded to the supplied queue.
     */
    private static class TrickyBlockingQueue<E> extends ForwardingBlockingQueue<E> {

        private final BlockingQueue<E> delegate;
        private final CountsHolder counts;

        TrickyBlockingQueue(BlockingQueue<E> delegate, CountsHolder counts) {
            this.delegate = delegate;
            this.counts = counts;
        }

        @Override
        protected BlockingQueue<E> delegate() {
            return delegate;
        }

        @Override
        public boolean offer(E o) {
            // Refusing the task makes the executor start a new thread when none is free
            if (counts.shouldGrow())
                return false;

            return delegate.offer(o);
        }

        boolean offerToDelegate(E o) {
            return delegate().offer(o);
        }
    }
}
