/*
 * Lazily created single layer instance; the synchronized getInstance keeps first creation to one
 * object.
 */
package com.baidu.platform.comapi.map;

public class PoiBackgroundOverlay extends LayerBase {
    private static PoiBackgroundOverlay instance;

    public static synchronized PoiBackgroundOverlay getInstance() {
        if (instance == null) {
            instance = new PoiBackgroundOverlay();
        }
        return instance;
    }
}
