package com.baidu.mapframework.app;

/**
 * Told by ForegroundTracker when the first activity becomes visible and when the last one leaves.
 */
public interface AppVisibilityCallbacks {
    void onForeground();

    void onBackground();
}
