// Stand-in for the engine's coordinate converter: a point given in degrees as wgs84 (GPS), gcj02
// (the national datum, offset from wgs84 by the published GCJ-02 formula) or bd09ll (offset from
// gcj02 by the bd09 formula) becomes bd09mc map units (GeoUtils). Outside China wgs84 is not
// offset.
package com.baidu.platform.comjni.base.location;

import android.os.Bundle;

import com.baidu.platform.comjni.tools.GeoUtils;

public class NativeLocation {
    public int init() {
        return 1;
    }

    public void release() {
    }

    public void convert(float x, float y, Bundle out, String type) {
        double[] ll = toBd09ll(x, y, type);
        double[] mc = GeoUtils.toMapUnits(ll[0], ll[1]);
        out.putDouble("x", mc[0]);
        out.putDouble("y", mc[1]);
    }

    /** {longitude, latitude} in bd09ll of a point given in type ("wgs84", "gcj02" or "bd09ll"). */
    public static double[] toBd09ll(double lon, double lat, String type) {
        if ("wgs84".equals(type) && lon > 72.004 && lon < 137.8347 && lat > 0.8293 && lat < 55.8271) {
            double dLat = offsetLat(lon - 105.0, lat - 35.0);
            double dLon = offsetLon(lon - 105.0, lat - 35.0);
            double a = 6378245.0;
            double ee = 0.00669342162296594323;
            double radLat = Math.toRadians(lat);
            double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
            double sqrtMagic = Math.sqrt(magic);
            lat += dLat * 180.0 / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
            lon += dLon * 180.0 / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        }
        if ("wgs84".equals(type) || "gcj02".equals(type)) {
            double xPi = Math.PI * 3000.0 / 180.0;
            double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * xPi);
            double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * xPi);
            lon = z * Math.cos(theta) + 0.0065;
            lat = z * Math.sin(theta) + 0.006;
        }
        return new double[] {lon, lat};
    }

    private static double offsetLat(double x, double y) {
        double r = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        r += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        r += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        r += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return r;
    }

    private static double offsetLon(double x, double y) {
        double r = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        r += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        r += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        r += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return r;
    }
}
