/*
 * Uses several library features the way a caller would and prints the results. A
 * StatThreadPoolExecutor is registered with the platform MBeanServer through MBeanProvider. It
 * runs four 50 ms tasks, is shut down and awaited, and then its statistics are read back over JMX
 * by object name. After that it prints a sorted page, a salted hash checked with the right and a
 * wrong password, and a formatted duration.
 */
package com.calravik.common.example;

import com.calravik.common.concurrent.DaemonThreadFactory;
import com.calravik.common.concurrent.jmx.StatThreadPoolExecutor;
import com.calravik.common.lang.MBeanProvider;
import com.calravik.common.lang.PagingUtils;
import com.calravik.common.security.PasswordUtility;
import com.calravik.common.utils.TimeUtils;

import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Uses the library as a caller would and prints what it computed.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // A core size of 1 with a maximum of 4 means some of the four tasks may wait, which gives
        // MaxWaitTime something to measure.
        StatThreadPoolExecutor pool = new StatThreadPoolExecutor("example", 1, 4, 60, TimeUnit.SECONDS,
                DaemonThreadFactory.forName("example"));
        new MBeanProvider().register(pool, "pool", "example");
        for (int i = 0; i < 4; i++) {
            pool.execute(() -> sleep(50));
        }
        pool.shutdown();
        // Waiting for termination before reading the attributes lets all four tasks be included in
        // the statistics.
        pool.awaitTermination(10, TimeUnit.SECONDS);
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        // This name is expected to be the one that register built from "pool" and "example";
        // getAttribute on a name that is not registered throws InstanceNotFoundException.
        ObjectName name = new ObjectName("com.calravik.jmx:type=pool,name=example");
        System.out.println("pool over JMX: MaxExecTime=" + server.getAttribute(name, "MaxExecTime")
                + " ms, MaxWaitTime=" + server.getAttribute(name, "MaxWaitTime")
                + " ms, PendingTaskCount=" + server.getAttribute(name, "PendingTaskCount"));

        System.out.println("page 2..4 of [9, 3, 7, 1, 8, 2, 6]: "
                + PagingUtils.getPage(Arrays.asList(9, 3, 7, 1, 8, 2, 6), 2, 3, Comparator.<Integer>naturalOrder()));

        String salt = PasswordUtility.generateSalt();
        String hash = PasswordUtility.encryptPassword("secret", salt, PasswordUtility.Algorithm.SHA_256);
        System.out.println("hash " + hash + " verifies: " + PasswordUtility.verifyPassword("secret", hash, salt)
                + ", wrong password: " + PasswordUtility.verifyPassword("guess", hash, salt));

        System.out.println("3723004 ms is " + TimeUtils.toStringMs(3723004));
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // sleep clears the interrupt flag when it throws, so the flag is set again for the
            // pool thread to see.
            Thread.currentThread().interrupt();
        }
    }
}
