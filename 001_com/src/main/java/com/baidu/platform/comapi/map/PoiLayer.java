/*
 * Lazily created single layer instance behind a synchronized getInstance.
 */
package com.baidu.platform.comapi.map;

public class PoiLayer extends LayerBase {
    private static PoiLayer instance;

    public static synchronized PoiLayer getInstance() {
        if (instance == null) {
            instance = new PoiLayer();
        }
        return instance;
    }
}
