// Stand-in for the engine's geo-string codec (format: see GeoUtils). TransGeoStr2Pt reads "strkey"
// and writes int "ptx"/"pty" (nothing when the string holds no point); TransPt2GeoStr reads long
// "ptx"/"pty" and writes "strkey".
package com.baidu.platform.comjni.tools;

import android.os.Bundle;

import com.baidu.platform.comapi.geo.Point;

public class JNITools {
    public static void TransGeoStr2Pt(Bundle b) {
        Point p = GeoUtils.parsePoint(b.getString("strkey"));
        if (p != null) {
            b.putInt("ptx", p.x);
            b.putInt("pty", p.y);
        }
    }

    public static void TransPt2GeoStr(Bundle b) {
        b.putString("strkey", b.getLong("ptx") + "," + b.getLong("pty"));
    }
}
