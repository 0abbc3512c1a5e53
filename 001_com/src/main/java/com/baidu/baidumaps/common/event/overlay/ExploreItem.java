/*
 * Bubble item built from a point and a title, with a fixed Chinese hint text, MYPOSLOCATION map
 * mode and fixed numeric arguments.
 */
package com.baidu.baidumaps.common.event.overlay;

import com.baidu.mapframework.common.mapview.MapMode;
import com.baidu.mapframework.common.overlay.item.PoiBubbleInfo;
import com.baidu.platform.comapi.geo.GeoPoint;

public class ExploreItem extends PoiBubbleInfo {

    public ExploreItem(GeoPoint geoPoint, String title) {
        super(geoPoint, title, "点击探索周边生活", 10, MapMode.MYPOSLOCATION, false, 3000L);
    }

}
