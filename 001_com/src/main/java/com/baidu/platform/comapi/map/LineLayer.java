/*
 * Shared layer object: getInstance creates it once under the class lock, then reuses it.
 */
package com.baidu.platform.comapi.map;

public class LineLayer extends LayerBase {
    private static LineLayer instance;

    public static synchronized LineLayer getInstance() {
        if (instance == null) {
            instance = new LineLayer();
        }
        return instance;
    }
}
