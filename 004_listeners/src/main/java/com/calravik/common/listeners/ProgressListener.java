/*
 * Callbacks for percentage progress and for completion.
 */
package com.calravik.common.listeners;

public interface ProgressListener {
    void progressUpdate(final int progress);
    void complete();
}
