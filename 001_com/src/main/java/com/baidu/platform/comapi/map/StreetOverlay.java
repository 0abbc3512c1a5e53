/*
 * Lazily created single layer instance, guarded by a synchronized getInstance.
 */
package com.baidu.platform.comapi.map;

public class StreetOverlay extends LayerBase {
    private static StreetOverlay instance;

    public static synchronized StreetOverlay getInstance() {
        if (instance == null) {
            instance = new StreetOverlay();
        }
        return instance;
    }
}
