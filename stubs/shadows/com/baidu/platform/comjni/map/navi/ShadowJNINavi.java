// Shadow for the native navigation engine: there is none, so it does not initialise; coordinate
// conversion to map units is done for real (GeoUtils). Natives not listed here answer
// Robolectric's default (0 / false / null).
package com.baidu.platform.comjni.map.navi;

import android.os.Bundle;

import com.baidu.platform.comjni.tools.GeoUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JNINavi.class)
public class ShadowJNINavi {
    @Implementation
    protected Bundle CoordtransGC2MC(double longitude, double latitude) {
        return toMc(longitude, latitude);
    }

    @Implementation
    protected Bundle CoordTransWGSLL2MC(double longitude, double latitude) {
        return toMc(longitude, latitude);
    }

    private static Bundle toMc(double longitude, double latitude) {
        double[] mc = GeoUtils.toMapUnits(longitude, latitude);
        Bundle b = new Bundle();
        b.putInt("ptX", (int) mc[0]);
        b.putInt("ptY", (int) mc[1]);
        return b;
    }
}
