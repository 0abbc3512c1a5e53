/*
 * Lazily created single layer instance, guarded by a synchronized getInstance.
 */
package com.baidu.platform.comapi.map;

public class PopupLayer extends LayerBase {
    private static PopupLayer instance;

    public static synchronized PopupLayer getInstance() {
        if (instance == null) {
            instance = new PopupLayer();
        }
        return instance;
    }
}
