/*
 * Converts between screen pixels and the map's planar coordinates by a linear offset from the
 * screen centre, reading the current status and scale factor from the shared controller on every
 * call. The y term is subtracted in both directions because screen y grows downward while map y
 * grows northward, so geoToPixel and screenToGeo are exact inverses apart from rounding.
 */
package com.baidu.platform.comapi.map;

import com.baidu.platform.comapi.geo.GeoPoint;
import com.baidu.platform.comapi.geo.Point;

/**
 * 屏幕坐标与墨卡托坐标互换（不计旋转与俯视）：屏幕中心对应地图中心，y 轴向上为北。
 */
public class MapProjection implements ViewProjection {
    private final MapController mapController;

    public MapProjection(MapController mapController) {
        this.mapController = mapController;
    }

    @Override
    public Point geoToPixel(GeoPoint geo, Point out) {
        MapStatus s = mapController.getMapStatus();
        double scale = mapController.getScaleFactor();
        if (out == null) {
            out = new Point();
        }
        // Example with a 1080x1920 screen, centre (100000, 200000), scale 2 and a point at
        // (100200, 200100): x = 540 + 200/2 = 640 and y = 960 - 100/2 = 910.
        out.x = (int) Math.round(mapController.screenWidth / 2.0 + (geo.getLongitudeE6() - s.centerPtX) / scale);
        out.y = (int) Math.round(mapController.screenHeight / 2.0 - (geo.getLatitudeE6() - s.centerPtY) / scale);
        return out;
    }

    @Override
    public GeoPoint screenToGeo(int x, int y) {
        MapStatus s = mapController.getMapStatus();
        double scale = mapController.getScaleFactor();
        // Inverse of geoToPixel; for pixel (640, 910) under the same status this gives gx = 100000
        // + 100*2 = 100200 and gy = 200000 - (-50)*2 = 200100.
        double gx = s.centerPtX + (x - mapController.screenWidth / 2.0) * scale;
        double gy = s.centerPtY - (y - mapController.screenHeight / 2.0) * scale;
        // GeoPoint takes the y value first and the x value second.
        return new GeoPoint(gy, gx);
    }

    @Override
    public float getScaleOfLevel(float level) {
        // Ignores the controller: level 18 gives 1, level 12 gives 64 and level 19 gives 0.5.
        return (float) Math.pow(2, 18 - level);
    }
}
