// Stand-in for the location SDK's fix, keeping its short accessor names: m() type (61 satellite,
// 161 network), b() valid, d() latitude, e() longitude (degrees for "bd09ll", map units for
// "bd09"), g() speed, h() radius, o() direction, n() satellites.
package com.baidu.location;

public class BDLocation {
    final int type;
    final double latitude;
    final double longitude;
    final float speed;
    final float radius;
    final float direction;
    final int satellites;

    BDLocation(int type, double latitude, double longitude, float speed, float radius, float direction,
            int satellites) {
        this.type = type;
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
        this.radius = radius;
        this.direction = direction;
        this.satellites = satellites;
    }

    public int m() {
        return type;
    }

    public boolean b() {
        return true;
    }

    public double d() {
        return latitude;
    }

    public double e() {
        return longitude;
    }

    public float g() {
        return speed;
    }

    public float h() {
        return radius;
    }

    public float o() {
        return direction;
    }

    public int n() {
        return satellites;
    }
}
