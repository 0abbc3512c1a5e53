/*
 * Holds the shared thread pools. Downloads run on two threads, and patches run on one thread so
 * that they apply one after another.
 */
package com.baidu.components.platform.manager.update.download;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ExecutorHolder {
    private static final int POOL_SIZE = 2;
    public static final Executor downloadExecutor = Executors.newFixedThreadPool(POOL_SIZE);
    public static final Executor patchExecutor = Executors.newSingleThreadExecutor();
}
