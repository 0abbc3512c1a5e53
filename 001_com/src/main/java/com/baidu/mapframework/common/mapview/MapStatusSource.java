/*
 * Read access to the map's current status, center, zoom level and bounds, the zoom levels that fit
 * a bound, and the roam city id.
 */
package com.baidu.mapframework.common.mapview;

import com.baidu.platform.comapi.geo.GeoPoint;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.map.MapStatus;

public interface MapStatusSource {
	

    public MapStatus getMapStatus();

    public GeoPoint getCenter();

    public float getLevel();


    /**
     * @return MapStatus bounds
     */
    public MapBound getBound();
    
    public float getZoomForBound(MapBound bound);
    
    /**
     * Same as getZoomForBound, but computed for the given screen width and height.
     */
    public float getZoomForBoundSize(MapBound bound, int screenW, int screenH);
    
    /**
     * 获得城市编号: 优先取配置中的城市, 其次查询底图, 都取不到时为1
     * @return 城市编号
     */
    public int getRoamCityId();
}
