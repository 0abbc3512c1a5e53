/*
 * Lazily created single layer instance, guarded by a synchronized getInstance.
 */
package com.baidu.platform.comapi.map;

public class TrafficLayer extends LayerBase {
    private static TrafficLayer instance;

    public static synchronized TrafficLayer getInstance() {
        if (instance == null) {
            instance = new TrafficLayer();
        }
        return instance;
    }
}
