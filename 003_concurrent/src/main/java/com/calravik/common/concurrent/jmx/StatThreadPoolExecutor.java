/*
 * An executor on DynamicExecutorService that wraps each executed task in a StatRunnable. It
 * records queue wait and run time and keeps its own count of submitted tasks that have not
 * started. execute increments the counter and wraps the task with the caller's MDC. The
 * before-callback records the wait and decrements the counter when a worker picks the task up. The
 * after-callback records the run time.
 */
package com.calravik.common.concurrent.jmx;

import com.calravik.common.concurrent.DynamicExecutorService;

import java.util.Queue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class StatThreadPoolExecutor extends DynamicExecutorService implements StatExecutorService {

    private final StatValueBox waitTime = new StatValueBox();
    private final StatValueBox executeTime = new StatValueBox();
    private final String name;
    /**
     * The wrapper was restamped by beforeExecute, so this is purely the time spent in the task's
     * run method.
     */
    private final Consumer<StatRunnable> afterExecute = statRunnable -> executeTime.update(System.currentTimeMillis() - statRunnable.updateTime());
    private final AtomicInteger pendingTaskCount = new AtomicInteger();

    public StatThreadPoolExecutor(final String name, int corePoolSize,
                           int maximumPoolSize, long keepAliveTime,
                           TimeUnit unit, ThreadFactory threadFactory) {
        super(threadFactory, corePoolSize, maximumPoolSize, keepAliveTime, unit);
        this.name = name;
    }

    @Override
    public long getMaxWaitTime() {
        return waitTime.getMax();
    }

    @Override
    public long getMaxExecTime() {
        return executeTime.getMax();
    }

    @Override
    public long getAverageExecTime() {
        return executeTime.getAverage();
    }

    @Override
    public long getMinExecTime() {
        return executeTime.getMin();
    }

    @Override
    public void printAllTasks(int count) {
        Queue<Runnable> queue = this.getTasks();
        Logger logger = LoggerFactory.getLogger(StatThreadPoolExecutor.class);
        logger.debug("print tasks start: {}", this);
        int curr = 0;
        for (Runnable runnable : queue) {
            // At most count entries are logged; zero or a negative count logs none.
            if (curr++ >= count) {
                break;
            }
            logger.debug(runnable.toString());
        }
        logger.debug("print tasks finished: ");
    }

    @Override
    public void execute(Runnable command) {
        // Incrementing before handing off ensures the matching decrement in beforeExecute, which
        // may run on a worker at once, never comes first.
        pendingTaskCount.incrementAndGet();
        super.execute(new StatRunnable(beforeExecute, command, afterExecute, MDC.getCopyOfContextMap()));
    }

    /**
     * Wait is measured from wrapping in execute to the worker starting the task; e.g. submitted at
     * 2000 and started at 2040 gives 40.
     */
    private final Consumer<StatRunnable> beforeExecute = r -> {
        waitTime.update(System.currentTimeMillis() - r.updateTime());
        pendingTaskCount.decrementAndGet();
    };

    @Override
    public int getTaskNumberInQueue() {
        return this.getQueue().size();
    }

    @Override
    public long getAverageWaitTime() {
        return waitTime.getAverage();
    }

    @Override
    public int getPendingTaskCount() {
        // Unlike getTaskNumberInQueue, this counts tasks from execute until a worker starts them,
        // whether or not they passed through the queue.
        return pendingTaskCount.get();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "CustomThreadPoolExecutor{" +
                " threadFactory = " + this.getThreadFactory() +
                ", waitTime = " + waitTime +
                ", executeTime = " + executeTime +
                '}';
    }
}
