// Stand-in for the engine's coordinate converter: longitude x / latitude y in degrees to map
// units (GeoUtils); the small datum offsets between wgs84, gcj02 and bd09ll are not applied.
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
}
