/*
 * Creates daemon threads in a thread group fixed when the factory is built, named with the given
 * prefix and a sequence number, and logs each uncaught exception at error level.
 */
package com.calravik.common.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.LoggerFactory;

public final class DaemonThreadFactory implements ThreadFactory {
    /**
     * Static, so all factory instances share one sequence: making a thread from factory "a" and
     * then one from "b" yields "a-0" and then "b-1".
     */
    private final static AtomicLong COUNTER = new AtomicLong();

    private final String name;
    private final ThreadGroup	threadGroup;


    public DaemonThreadFactory(final String name) {
        this.name = name;
        this.threadGroup = System.getSecurityManager() != null ? System.getSecurityManager().getThreadGroup() : Thread.currentThread().getThreadGroup();
    }


    public static DaemonThreadFactory forName(final String name) {
        return new DaemonThreadFactory(name);
    }


    @Override
    public Thread newThread(final Runnable runnable) {
        final Thread t = new Thread(threadGroup, runnable, name + '-' + COUNTER.getAndIncrement());
        // A daemon thread does not keep the JVM running once every non-daemon thread has ended.
        t.setDaemon(true);
        t.setUncaughtExceptionHandler((t1, e) -> LoggerFactory.getLogger("UncaughtThreadHandler").error("Uncaught. Thread-name: {} ", t1.getName(), e));
        return t;
    }


    @Override
    public String toString() {
        return "DaemonThreadFactory{name='" + name + '\'' + '}';
    }
}
