/*
 * Checks ForwardingProgressive. Each progress value goes to the listener, and a value lower than
 * the last one is refused. Reaching 100 is reported as complete(). After clear(), low values are
 * accepted again, and a removed listener hears nothing more.
 */
package com.calravik.common.listeners;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ForwardingProgressiveTest {

    @Test
    void forwardsUpdatesThenComplete() {
        List<String> heard = new ArrayList<>();
        ProgressListener listener = new ProgressListener() {
            @Override
            public void progressUpdate(int progress) {
                heard.add(String.valueOf(progress));
            }

            @Override
            public void complete() {
                heard.add("complete");
            }
        };
        ForwardingProgressive progressive = new ForwardingProgressive();
        progressive.addProgressListener(listener);
        progressive.setProgress(40);
        // Repeating the same value is allowed and forwarded both times, as the expected list holds
        // 40 twice; only a drop is refused.
        progressive.setProgress(40);
        // A drop from 40 to 10 must throw and leave the stored percentage at 40, which the next
        // assertion confirms.
        assertThrows(IllegalArgumentException.class, () -> progressive.setProgress(10));
        assertEquals(40, progressive.getProgressPercents());
        // At 100 the listener gets complete() and no progressUpdate(100), so the expected list
        // ends with "complete" and has no "100".
        progressive.setProgress(100);
        assertEquals("[40, 40, complete]", heard.toString());

        // clear() resets the stored progress, so 10 is accepted after 100, and the listener still
        // registered hears it.
        progressive.clear();
        progressive.setProgress(10);
        progressive.removeProgressListener(listener);
        // Once the listener is removed, the 20 reaches no one and the list stays as it was.
        progressive.setProgress(20);
        assertEquals("[40, 40, complete, 10]", heard.toString());
    }
}
