/*
 * getInstance lazily creates one shared instance; being synchronized, racing first calls get the
 * same one.
 */
package com.baidu.platform.comapi.map;

public class BusLineOverlay extends LayerBase {
    private static BusLineOverlay instance;

    public static synchronized BusLineOverlay getInstance() {
        if (instance == null) {
            instance = new BusLineOverlay();
        }
        return instance;
    }
}
