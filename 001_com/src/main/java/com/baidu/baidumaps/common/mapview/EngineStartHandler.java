package com.baidu.baidumaps.common.mapview;

/**
 * Runs the work registered in RunnableRegistry once the map engine has started.
 */
public final class EngineStartHandler {
    private static final EngineStartHandler INSTANCE = new EngineStartHandler();

    public static EngineStartHandler getInstance() {
        return INSTANCE;
    }

    public void onEngineStart() {
        RunnableRegistry.getInstance().runAll();
    }
}
