/*
 * Shared layer object: the first getInstance call creates it under the class lock, and later calls
 * return that same instance.
 */
package com.baidu.platform.comapi.map;

public class LocationLayerManager extends LayerBase {
    private static LocationLayerManager instance;

    public static synchronized LocationLayerManager getInstance() {
        if (instance == null) {
            instance = new LocationLayerManager();
        }
        return instance;
    }
}
