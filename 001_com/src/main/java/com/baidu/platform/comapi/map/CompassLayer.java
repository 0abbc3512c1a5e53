/*
 * getInstance lazily creates one shared instance; being synchronized, racing first calls get the
 * same one.
 */
package com.baidu.platform.comapi.map;

public class CompassLayer extends LayerBase {
    private static CompassLayer instance;

    public static synchronized CompassLayer getInstance() {
        if (instance == null) {
            instance = new CompassLayer();
        }
        return instance;
    }
}
