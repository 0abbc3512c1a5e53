/*
 * Maps base-map layer ids to LayerBase objects and writes the id and MapController into each bound
 * layer, which is what lets that layer's own methods reach the base map. clearBindings resets
 * every bound layer to id 0 with no controller and empties the map, so those layers go back to
 * changing only Java state.
 */
package com.baidu.platform.comapi.map;

import java.util.HashMap;
import java.util.Map;

/**
 * 底图图层 id 与 Java 图层对象的绑定。
 */
public class LayerBinder {
    private final MapController mapController;
    private final Map<Integer, LayerBase> layers = new HashMap<Integer, LayerBase>();

    public LayerBinder(MapController mapController) {
        this.mapController = mapController;
    }

    public void bind(int id, LayerBase layer) {
        layers.put(id, layer);
        layer.layerId = id;
        layer.controller = mapController;
        // 图层在绑定前设下的数据交给底图
        if (mapController.getBaseMap() != null) {
            mapController.getBaseMap().setLayerData(id, layer.getJsonData());
        }
    }

    public void clearBindings() {
        for (LayerBase layer : layers.values()) {
            layer.layerId = 0;
            layer.controller = null;
        }
        layers.clear();
    }
}
