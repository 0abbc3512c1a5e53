/*
 * Shared layer object: getInstance builds it on the first call under the class lock and returns
 * that same object afterwards.
 */
package com.baidu.platform.comapi.map;

public class DatasetOverlay extends LayerBase {
    private static DatasetOverlay instance;

    public static synchronized DatasetOverlay getInstance() {
        if (instance == null) {
            instance = new DatasetOverlay();
        }
        return instance;
    }
}
