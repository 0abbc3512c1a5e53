/*
 * Lazily created single layer instance; getInstance is synchronized, so concurrent first calls
 * still build only one.
 */
package com.baidu.platform.comapi.map;

public class MapOverlayManager extends LayerBase {
    private static MapOverlayManager instance;

    public static synchronized MapOverlayManager getInstance() {
        if (instance == null) {
            instance = new MapOverlayManager();
        }
        return instance;
    }
}
