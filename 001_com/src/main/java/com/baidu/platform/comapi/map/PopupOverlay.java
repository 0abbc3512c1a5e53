/*
 * Lazily created single layer instance, guarded by a synchronized getInstance.
 */
package com.baidu.platform.comapi.map;

public class PopupOverlay extends LayerBase {
    private static PopupOverlay instance;

    public static synchronized PopupOverlay getInstance() {
        if (instance == null) {
            instance = new PopupOverlay();
        }
        return instance;
    }
}
