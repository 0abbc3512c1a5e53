/*
 * getInstance lazily creates one shared instance; being synchronized, racing first calls get the
 * same one.
 */
package com.baidu.platform.comapi.map;

public class BuildingLayer extends LayerBase {
    private static BuildingLayer instance;

    public static synchronized BuildingLayer getInstance() {
        if (instance == null) {
            instance = new BuildingLayer();
        }
        return instance;
    }
}
