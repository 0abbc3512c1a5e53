/*
 * getInstance lazily creates one shared instance; being synchronized, racing first calls get the
 * same one.
 */
package com.baidu.platform.comapi.map;

public class BaseMapLayer extends LayerBase {
    private static BaseMapLayer instance;

    public static synchronized BaseMapLayer getInstance() {
        if (instance == null) {
            instance = new BaseMapLayer();
        }
        return instance;
    }
}
