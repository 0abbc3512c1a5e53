/*
 * Lazily created single layer instance; the synchronized getInstance creates at most one.
 */
package com.baidu.platform.comapi.map;

public class TrafficRouteLayer extends LayerBase {
    private static TrafficRouteLayer instance;

    public static synchronized TrafficRouteLayer getInstance() {
        if (instance == null) {
            instance = new TrafficRouteLayer();
        }
        return instance;
    }
}
