package com.baidu.platform.comapi.map;

/**
 * Lazily created single layer instance, guarded by a synchronized getInstance.
 */
public class MarkerOverlay extends LayerBase {
    private static MarkerOverlay instance;

    public static synchronized MarkerOverlay getInstance() {
        if (instance == null) {
            instance = new MarkerOverlay();
        }
        return instance;
    }
}
