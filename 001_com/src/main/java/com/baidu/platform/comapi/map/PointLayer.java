/*
 * Lazily created single layer instance, guarded by a synchronized getInstance.
 */
package com.baidu.platform.comapi.map;

public class PointLayer extends LayerBase {
    private static PointLayer instance;

    public static synchronized PointLayer getInstance() {
        if (instance == null) {
            instance = new PointLayer();
        }
        return instance;
    }
}
