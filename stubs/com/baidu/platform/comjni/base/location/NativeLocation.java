// Stand-in for the engine's coordinate converter: longitude x / latitude y in degrees, given as wgs84
// (GPS), gcj02 or bd09ll, to map units (GeoUtils); the small datum offsets between the three are not
// applied.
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
        double[] mc = GeoUtils.toMapUnits(x, y);
        out.putDouble("x", mc[0]);
        out.putDouble("y", mc[1]);
    }

    /** {longitude, latitude} in bd09ll of a point given in type: the datums are taken as one. */
    public static double[] toBd09ll(double lon, double lat, String type) {
        return new double[] {lon, lat};
    }
}
