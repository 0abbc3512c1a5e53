/*
 * Bubble item built from a point and a title, with no hint text, DEFAULT map mode and fixed other
 * arguments.
 */
package com.baidu.baidumaps.common.event.overlay;

import com.baidu.mapframework.common.mapview.MapMode;
import com.baidu.mapframework.common.overlay.item.PoiBubbleInfo;
import com.baidu.platform.comapi.geo.GeoPoint;

public class MyLocationItem extends PoiBubbleInfo {

    public MyLocationItem(GeoPoint geoPoint, String title) {
        super(geoPoint, title, null, 25, MapMode.DEFAULT, false);
    }

}
