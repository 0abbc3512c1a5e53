/*
 * Lazily created single layer instance; the synchronized getInstance keeps concurrent first calls
 * from creating two.
 */
package com.baidu.platform.comapi.map;

public class OverlayFocusController extends LayerBase {
    private static OverlayFocusController instance;

    public static synchronized OverlayFocusController getInstance() {
        if (instance == null) {
            instance = new OverlayFocusController();
        }
        return instance;
    }
}
