/*
 * Hands out one lazily created ItsRouteLayer; getInstance is synchronized so concurrent first
 * calls cannot create two.
 */
package com.baidu.platform.comapi.map;

public class ItsRouteLayer extends LayerBase {
    private static ItsRouteLayer instance;

    public static synchronized ItsRouteLayer getInstance() {
        if (instance == null) {
            instance = new ItsRouteLayer();
        }
        return instance;
    }
}
