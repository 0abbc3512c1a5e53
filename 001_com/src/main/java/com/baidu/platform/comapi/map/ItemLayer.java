/*
 * Shared layer object: getInstance builds it lazily, synchronized on the class, then returns the
 * same instance.
 */
package com.baidu.platform.comapi.map;

public class ItemLayer extends LayerBase {
    private static ItemLayer instance;

    public static synchronized ItemLayer getInstance() {
        if (instance == null) {
            instance = new ItemLayer();
        }
        return instance;
    }
}
