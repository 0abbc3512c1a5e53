/*
 * Shared layer object: getInstance creates it on first use under the class lock and reuses it from
 * then on.
 */
package com.baidu.platform.comapi.map;

public class HeatMapLayer extends LayerBase {
    private static HeatMapLayer instance;

    public static synchronized HeatMapLayer getInstance() {
        if (instance == null) {
            instance = new HeatMapLayer();
        }
        return instance;
    }
}
