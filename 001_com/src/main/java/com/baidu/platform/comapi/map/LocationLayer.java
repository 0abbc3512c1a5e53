/*
 * Shared layer object: getInstance builds it on the first call, synchronized on the class, and
 * returns it afterwards.
 */
package com.baidu.platform.comapi.map;

public class LocationLayer extends LayerBase {
    private static LocationLayer instance;

    public static synchronized LocationLayer getInstance() {
        if (instance == null) {
            instance = new LocationLayer();
        }
        return instance;
    }
}
