package com.calravik.common.concurrent.jmx;

import javax.management.MXBean;

/**
 * JMX view of a pool that records the wait and execution times of its tasks, in milliseconds.
 */
@MXBean
public interface StatExecutorService {

    String getName();

    long getMaxWaitTime();

    long getAverageWaitTime();

    long getMaxExecTime();

    long getAverageExecTime();

    long getMinExecTime();

    int getTaskNumberInQueue();

    int getPendingTaskCount();

    /** Logs at most count queued tasks at debug level. */
    void printAllTasks(int count);
}
