/*
 * Shared layer object: the first getInstance call creates it while holding the class lock, and
 * later calls reuse it.
 */
package com.baidu.platform.comapi.map;

public class DistanceOverlay extends LayerBase {
    private static DistanceOverlay instance;

    public static synchronized DistanceOverlay getInstance() {
        if (instance == null) {
            instance = new DistanceOverlay();
        }
        return instance;
    }
}
