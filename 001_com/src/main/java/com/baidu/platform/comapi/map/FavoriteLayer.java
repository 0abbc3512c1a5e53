/*
 * Shared layer object: getInstance creates it lazily under the class lock, then hands back the
 * same instance each time.
 */
package com.baidu.platform.comapi.map;

public class FavoriteLayer extends LayerBase {
    private static FavoriteLayer instance;

    public static synchronized FavoriteLayer getInstance() {
        if (instance == null) {
            instance = new FavoriteLayer();
        }
        return instance;
    }
}
