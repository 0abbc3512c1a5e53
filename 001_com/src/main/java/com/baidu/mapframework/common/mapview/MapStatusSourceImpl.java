/*
 * Singleton that answers every MapStatusSource query by reading the map view that MapViewManager
 * currently holds. Nothing is cached between calls.
 */
package com.baidu.mapframework.common.mapview;

import android.os.Bundle;

import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.platform.comapi.geo.GeoPoint;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.map.MapStatus;
import com.baidu.platform.comjni.map.basemap.BaseMap;

public class MapStatusSourceImpl implements MapStatusSource {

    private static final MapStatusSource INSTANCE = new MapStatusSourceImpl();

    public static MapStatusSource getInstance() {
        return INSTANCE;
    }

    /**
     * Private, so the instance built eagerly for getInstance is the only one.
     */
    private MapStatusSourceImpl() {}

    public MapStatus getMapStatus() {
        return MapViewManager.getInstance().getMapView().getMapStatus();
    }

    public GeoPoint getCenter() {
        return MapViewManager.getInstance().getMapView().getCenter();
    }

    public float getLevel() {
        return this.getMapStatus().level;
    }

    public MapBound getBound() {
        // Each read fetches the status again, and the bound edges are truncated to int; for
        // example, a left edge of 1234.9 becomes 1234.
        MapBound bound = new MapBound();
        bound.setLeftBottom((int)this.getMapStatus().bound.left, (int)this.getMapStatus().bound.bottom);
        bound.setRightTop((int)this.getMapStatus().bound.right, (int)this.getMapStatus().bound.top);
        return bound;
    }

    @Override
    public float getZoomForBound(MapBound bound) {
        return MapViewManager.getInstance().getMapView().calculateZoomLevel(bound); 
    }

    @Override
    public float getZoomForBoundSize(MapBound bound, int winWidth, int winHeight) {
        return MapViewManager.getInstance().getMapView().calculateZoomLevelForSize(bound, winWidth, winHeight); 
    }

    @Override
    public int getRoamCityId() {
        int roadCityId = AppPrefs.getInstance().getDefaultCityId();
        if (roadCityId <= 0) {
            BaseMap baseMap = MapViewManager.getInstance().getMapView().getMapController().getBaseMap();
            if (baseMap != null) {
                Bundle bundle = new Bundle();
                bundle.putString("querytype", "map");
                baseMap.query(bundle);
                roadCityId = bundle.getInt("code");
            } else { 
                roadCityId = 1;
            }
        }
        
        return roadCityId;
    }
}
