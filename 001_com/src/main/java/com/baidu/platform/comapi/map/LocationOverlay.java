/*
 * Shared layer object: getInstance lazily creates it while synchronized on the class, then keeps
 * returning it.
 */
package com.baidu.platform.comapi.map;

public class LocationOverlay extends LayerBase {
    private static LocationOverlay instance;

    public static synchronized LocationOverlay getInstance() {
        if (instance == null) {
            instance = new LocationOverlay();
        }
        return instance;
    }
}
