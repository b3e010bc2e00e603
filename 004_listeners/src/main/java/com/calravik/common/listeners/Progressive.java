/*
 * Exposes a current percentage and registration of ProgressListeners.
 */
package com.calravik.common.listeners;

public interface Progressive {
    int getProgressPercents();
    void addProgressListener(final ProgressListener listener);
    void removeProgressListener(final ProgressListener listener);
}
