/*
 * Shared layer object: getInstance creates it under the class lock on first use, then reuses it.
 */
package com.baidu.platform.comapi.map;

public class MapControl extends LayerBase {
    private static MapControl instance;

    public static synchronized MapControl getInstance() {
        if (instance == null) {
            instance = new MapControl();
        }
        return instance;
    }
}
