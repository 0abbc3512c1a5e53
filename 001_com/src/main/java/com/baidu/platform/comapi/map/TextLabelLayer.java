/*
 * Lazily created single layer instance, guarded by a synchronized getInstance.
 */
package com.baidu.platform.comapi.map;

public class TextLabelLayer extends LayerBase {
    private static TextLabelLayer instance;

    public static synchronized TextLabelLayer getInstance() {
        if (instance == null) {
            instance = new TextLabelLayer();
        }
        return instance;
    }
}
