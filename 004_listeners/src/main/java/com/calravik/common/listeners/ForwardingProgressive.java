/*
 * Holds a percentage that may only stay level or rise. Each time it is set, it notifies registered
 * ProgressListeners through a ListenerSupport: complete for values of 100 or more, progressUpdate
 * otherwise.
 */
package com.calravik.common.listeners;

import java.util.concurrent.atomic.AtomicInteger;

public class ForwardingProgressive implements Progressive {
    private final ListenerSupport<ProgressListener> listenerSupport =
            ListenerSupport.create(ProgressListener.class);
    private final AtomicInteger progress = new AtomicInteger();

    @Override
    public int getProgressPercents() {
        return progress.get();
    }

    @Override
    public void addProgressListener(final ProgressListener listener) {
        listenerSupport.addListener(listener);
    }

    @Override
    public void removeProgressListener(final ProgressListener listener) {
        listenerSupport.removeListener(listener);
    }

    /**
     * Resets to zero without notifying listeners, so later calls may again start from any value.
     */
    public void clear() {
        progress.set(0);
    }

    public void setProgress(final int value) {
        // Equal values pass; a value below the previous one throws IllegalArgumentException and
        // leaves the progress as it was.
        if (value < progress.getAndAccumulate(value, Math::max)) {
            throw new IllegalArgumentException("Progress should progress");
        }
        // Every accepted call of 100 or more fires complete again, repeats included.
        // progressUpdate reports the stored value read back after the update.
        if (value >= 100) {
            fireProgressComplete();
        } else {
            fireProgressUpdate();
        }
    }

    private void fireProgressComplete() {
        listenerSupport.getFireable().complete();
    }

    private void fireProgressUpdate() {
        listenerSupport.getFireable().progressUpdate(progress.get());
    }
}
