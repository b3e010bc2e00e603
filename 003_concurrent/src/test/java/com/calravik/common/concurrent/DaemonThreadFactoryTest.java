package com.calravik.common.concurrent;

import org.junit.jupiter.api.Test;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.jupiter.api.Assertions.*;

class DaemonThreadFactoryTest {

    @Test
    void daemonThreadsWithUniqueNamesHandleTheirOwnErrors() throws Exception {
        Thread first = DaemonThreadFactory.forName("a").newThread(() -> { });
        Thread second = new DaemonThreadFactory("b").newThread(() -> { });
        assertTrue(first.isDaemon());
        assertTrue(first.getName().matches("a-\\d+"));
        assertTrue(second.getName().matches("b-\\d+"));
        assertNotEquals(first.getName().substring(2), second.getName().substring(2));

        AtomicReference<Throwable> reachedDefault = new AtomicReference<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> reachedDefault.set(e));
        try {
            Thread failing = DaemonThreadFactory.forName("c").newThread(() -> {
                throw new IllegalStateException("failure");
            });
            failing.start();
            failing.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertNull(reachedDefault.get());
    }
}
