/*
 * Checks ListenerSupport's dispatch order and its empty and non-empty notifications. The fireable
 * proxy calls listeners by priority, then in the order they were added. Adding the same listener
 * twice keeps a single entry. An exception from a listener escapes the fireable call. The support
 * listener hears only the change from no listeners to some, and back again.
 */
package com.calravik.common.listeners;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ListenerSupportTest {

    private final List<String> calls = new ArrayList<>();

    /**
     * Builds a listener that records its name followed by the progress value, and throws from
     * complete() with its name as the message, so a thrown message shows which listener ran first.
     */
    private ProgressListener named(String name) {
        return new ProgressListener() {
            @Override
            public void progressUpdate(int progress) {
                calls.add(name + progress);
            }

            @Override
            public void complete() {
                throw new IllegalStateException(name);
            }
        };
    }

    @Test
    void callsByPriorityThenInOrderAdded() {
        ListenerSupport<ProgressListener> support = ListenerSupport.create(ProgressListener.class);
        support.addListenerSupportListener(new ListenerSupport.ListenerSupportListener() {
            @Override
            public void onFirstListenerAdded() {
                calls.add("first");
            }

            @Override
            public void onLastListenerRemoved() {
                calls.add("last");
            }
        });
        // Firing with no listeners must do nothing; the expected list starts with "first" and has
        // no entry from this call.
        support.getFireable().progressUpdate(0);
        ProgressListener a = named("a");
        ProgressListener b = named("b");
        support.addListener(a);
        support.addListener(b);
        // Adding a again must not duplicate it: a1 appears once, ahead of b1, in its original
        // position.
        support.addListener(a);
        // c, added with priority 5, is expected to run before a and b, which were added without a
        // priority.
        support.addListener(named("c"), 5);
        support.getFireable().progressUpdate(1);
        assertEquals("[first, c1, a1, b1]", calls.toString());

        // complete() stops at the first listener that throws; c runs first, so its name is the
        // exception message.
        IllegalStateException thrown = assertThrows(IllegalStateException.class, () -> support.getFireable().complete());
        assertEquals("c", thrown.getMessage());

        calls.clear();
        support.removeListener(a);
        support.removeListener(b);
        // Removing a and b still leaves c, so no "last" notification may arrive yet.
        assertTrue(calls.isEmpty());
        support.removeAllListeners();
        support.removeAllListeners();
        // The first removeAllListeners empties the support and records "last"; the second finds it
        // already empty and adds nothing.
        assertEquals("[last]", calls.toString());
        // With no listeners left, none of the throwing complete() methods runs, and the call
        // returns normally.
        support.getFireable().complete();
    }
}
