/*
 * Counts holders that keep the app visible: the first acquire() fires onForeground, and the
 * release() that brings the count back to zero fires onBackground, so calls must be paired.
 */
package com.baidu.baidumaps.common.app;

import com.baidu.mapframework.app.AppVisibilityCallbacks;

public class ForegroundTracker {

    AppVisibilityCallbacks callbacks;
    private int visibleCount = 0;

    public ForegroundTracker(AppVisibilityCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void acquire() {
        ++visibleCount;
        if (visibleCount == 1) {
            callbacks.onForeground();
        }
    }

    public void release() {
        --visibleCount;
        if (visibleCount == 0) {
            callbacks.onBackground();
        }
    }

}
