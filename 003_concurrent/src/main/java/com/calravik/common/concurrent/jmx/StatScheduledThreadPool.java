/*
 * A scheduled executor that wraps every Runnable passed to its three schedule overrides in a
 * StatRunnable. Each wrapper carries the caller's MDC and feeds wait and execution times into two
 * StatValueBox instances, which the getters read back. Both timing callbacks restamp the wrapper.
 * A periodic task reuses one wrapper, so each run's wait is measured from the end of the previous
 * run.
 */
package com.calravik.common.concurrent.jmx;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class StatScheduledThreadPool extends ScheduledThreadPoolExecutor implements StatScheduledExecutorService {

    private final StatValueBox waitTime = new StatValueBox();
    private final StatValueBox executeTime = new StatValueBox();
    private final String name;

    public StatScheduledThreadPool(final String name, int corePoolSize, ThreadFactory threadFactory) {
        super(corePoolSize, threadFactory);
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
    public String getName() {
        return name;
    }

    @Override
    public void printAllTasks(int count) {
        // The queue holds the executor's scheduled task entries, which include tasks still waiting
        // on their delay.
        BlockingQueue<Runnable> queue = this.getQueue();

        Logger logger = LoggerFactory.getLogger(StatScheduledThreadPool.class);
        logger.debug("print tasks start: {}", this);
        int curr = 0;
        for (Runnable runnable : queue) {
            // Logs at most count tasks; a count of zero or less logs none.
            if (curr++ >= count) {
                break;
            }
            logger.debug(runnable.toString());
        }
        logger.debug("print tasks finished: ");
    }

    @Override
    public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
        return super.scheduleAtFixedRate(wrapRunnable(command), initialDelay, period, unit);
    }

    @Override
    public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
        return super.scheduleWithFixedDelay(wrapRunnable(command), initialDelay, delay, unit);
    }

    @Override
    public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
        return super.schedule(wrapRunnable(command), delay, unit);
    }

    /**
     * The MDC is copied on the scheduling thread at scheduling time, so the worker runs with the
     * context of the code that scheduled it.
     */
    private Runnable wrapRunnable(Runnable runnable) {
        return new StatRunnable(beforeExecute, runnable, afterExecute, MDC.getCopyOfContextMap());
    }

    /**
     * Wait time includes any requested delay, because the stamp is taken when the task is wrapped.
     * For example, schedule with a 500 ms delay that starts 510 ms later records 510. For periodic
     * tasks after the first run, the stamp is the previous run's end: a run ending at 5000 and the
     * next one starting at 5100 records 100.
     */
    private final Consumer<StatRunnable> beforeExecute = r -> waitTime.update(System.currentTimeMillis() - r.updateTime());

    /**
     * Measures from the restamp done in beforeExecute to the end of the run, whether the task
     * returned or threw.
     */
    private final Consumer<StatRunnable> afterExecute = r -> executeTime.update(System.currentTimeMillis() - r.updateTime());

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
        // Here pending tasks are simply the queued entries, including delayed tasks not yet due.
        return getTaskNumberInQueue();
    }

    @Override
    public String toString() {
        return "CustomerScheduledThreadPool{" +
                " threadFactory = " + this.getThreadFactory() +
                ", waitTime = " + waitTime +
                ", executeTime = " + executeTime +
                '}';
    }
}
