package com.baidu.baidumaps.common.mapview;

/**
 * Work held in RunnableRegistry until the map engine has started.
 */
public interface MapRunnable {

    void run();
}
