/*
 * Shared layer object: getInstance builds it once on demand, synchronized on the class, and reuses
 * it afterwards.
 */
package com.baidu.platform.comapi.map;

public class FavoriteOverlay extends LayerBase {
    private static FavoriteOverlay instance;

    public static synchronized FavoriteOverlay getInstance() {
        if (instance == null) {
            instance = new FavoriteOverlay();
        }
        return instance;
    }
}
