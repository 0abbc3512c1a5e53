package com.baidu.platform.comapi.map;

import com.baidu.platform.comapi.geo.GeoPoint;
import com.baidu.platform.comapi.geo.Point;

/**
 * Converts between screen pixels and geographic points; MapGLSurfaceView exposes a MapProjection
 * through it.
 */
public interface ViewProjection {
    /**
     * 把地理坐标转成屏幕坐标Point
     * @param inGeoPoint 地理坐标，包括经度和纬度的点
     * @param outPoint 返回的屏幕坐标
     * @return 返回屏幕坐标
     */
    Point geoToPixel(GeoPoint inGeoPoint, Point outPoint);

    /**
     * 把屏幕坐标转换成地理坐标
     * @param x x屏幕坐标
     * @param y y屏幕坐标
     * @return 返回地理坐标，包括经度和纬度的点
     */
    GeoPoint screenToGeo(int x, int y);
    
    /**
     * 根据当前地图级别得到当前比例尺
     * @return 比例尺
     */
    float getScaleOfLevel(float fScaleLevel);
}
