package com.baidu.platform.comapi.map;

/**
 * Lazily created single layer instance, guarded by a synchronized getInstance.
 */
public class MarkerLayer extends LayerBase {
    private static MarkerLayer instance;

    public static synchronized MarkerLayer getInstance() {
        if (instance == null) {
            instance = new MarkerLayer();
        }
        return instance;
    }
}
