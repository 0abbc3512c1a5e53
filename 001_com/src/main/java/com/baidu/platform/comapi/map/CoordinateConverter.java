/*
 * Converts between micro-degree points and map units through GeoUtils.
 */
package com.baidu.platform.comapi.map;

import com.baidu.platform.comapi.geo.GeoPoint;
import com.baidu.platform.comjni.tools.GeoUtils;

/**
 * 百度经纬度（微度）与地图墨卡托坐标互换，换算与底图一致（GeoUtils）。
 */
public class CoordinateConverter {
    /** 微度经纬度 -> 墨卡托 */
    public static GeoPoint toBd09(GeoPoint ll) {
        double[] mc = GeoUtils.toMapUnits(ll.getLongitudeE6() / 1e6, ll.getLatitudeE6() / 1e6);
        // The array's elements are passed second first, and the map units go into the point
        // unscaled.
        return new GeoPoint(mc[1], mc[0]);
    }

    /** 墨卡托 -> 微度经纬度 */
    public static GeoPoint toBd09ll(GeoPoint mc) {
        double[] ll = GeoUtils.toLonLat(mc.getLongitudeE6(), mc.getLatitudeE6());
        // The degrees are scaled to micro-degrees, so for example 116.4 becomes 116400000.
        return new GeoPoint(ll[1] * 1e6, ll[0] * 1e6);
    }
}
