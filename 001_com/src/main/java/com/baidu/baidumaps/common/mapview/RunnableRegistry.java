/*
 * Process-wide set of MapRunnable objects, created lazily through the Holder class; callers add
 * and remove entries, and runAll invokes each one.
 */
package com.baidu.baidumaps.common.mapview;

import java.util.HashSet;

/**
 * A simple registry for MapRunnable instances
 */
public final class RunnableRegistry {

    private static final int INITIAL_CAPACITY = 3;
    private HashSet<MapRunnable> runnables = new HashSet<MapRunnable>(INITIAL_CAPACITY);

    public static RunnableRegistry getInstance() {
        return Holder.INSTANCE;
    }

    public void add(MapRunnable runnable) {
        if (!runnables.contains(runnable)) {
            runnables.add(runnable);
        }
    }

    public void remove(MapRunnable runnable) {
        runnables.remove(runnable);
    }

    /**
     * HashSet gives no run order, and adding or removing entries from inside a run can throw
     * ConcurrentModificationException.
     */
    public void runAll() {
        for (MapRunnable runnable : runnables) {
            runnable.run();
        }
    }

    public void clear() {
        runnables.clear();
    }

    static final class Holder {
        static final RunnableRegistry INSTANCE = new RunnableRegistry();
    }

}
