/*
 * Lazily created single layer instance; the synchronized getInstance creates at most one.
 */
package com.baidu.platform.comapi.map;

public class ShareLocationOverlay extends LayerBase {
    private static ShareLocationOverlay instance;

    public static synchronized ShareLocationOverlay getInstance() {
        if (instance == null) {
            instance = new ShareLocationOverlay();
        }
        return instance;
    }
}
