/*
 * Map item carrying a MapBound passed at construction and returned unchanged by its getter.
 */
package com.baidu.baidumaps.common.event;

import com.baidu.mapframework.common.overlay.BaseMapItem;
import com.baidu.platform.comapi.geo.MapBound;

public class MapBoundEvent extends BaseMapItem {

    private MapBound mapBound;

    public MapBoundEvent(MapBound mMapBound) {
        mapBound = mMapBound;
    }

    public MapBound getMapBound() {
        return mapBound;
    }

}
