/*
 * Lazily created single layer instance, guarded by a synchronized getInstance.
 */
package com.baidu.platform.comapi.map;

public class RouteOverlay extends LayerBase {
    private static RouteOverlay instance;

    public static synchronized RouteOverlay getInstance() {
        if (instance == null) {
            instance = new RouteOverlay();
        }
        return instance;
    }
}
