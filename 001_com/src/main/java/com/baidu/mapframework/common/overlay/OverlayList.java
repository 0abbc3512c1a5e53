/*
 * Event naming the layers to clear or refresh; the constructor copies the varargs into its own
 * ArrayList, and getOverlays returns that list.
 */
package com.baidu.mapframework.common.overlay;

import com.baidu.platform.comapi.map.LayerBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 要清除/刷新的一组图层 */
public class OverlayList {
    private final List<LayerBase> overlays;

    public OverlayList(LayerBase... layers) {
        overlays = new ArrayList<LayerBase>(Arrays.asList(layers));
    }

    public List<LayerBase> getOverlays() {
        return overlays;
    }
}
