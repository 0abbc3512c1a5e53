// Stand-in for the radar component's native coordinate library: coorEncrypt turns a bd09ll
// longitude/latitude into map (mercator) units {x, y} with the same maths the map uses.
package com.baidu.components.radar;

import com.baidu.platform.comjni.tools.GeoUtils;

public class RadarJNI {
    public static double[] coorEncrypt(double lon, double lat, int type) {
        return GeoUtils.toMapUnits(lon, lat);
    }
}
