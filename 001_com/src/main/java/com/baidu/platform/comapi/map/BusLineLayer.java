/*
 * getInstance lazily creates one shared instance; being synchronized, racing first calls get the
 * same one.
 */
package com.baidu.platform.comapi.map;

public class BusLineLayer extends LayerBase {
    private static BusLineLayer instance;

    public static synchronized BusLineLayer getInstance() {
        if (instance == null) {
            instance = new BusLineLayer();
        }
        return instance;
    }
}
