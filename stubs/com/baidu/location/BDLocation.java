// Stand-in for the location SDK's fix: getLocType() (61 satellite, 161 network), isValid(),
// getLatitude(), getLongitude() (degrees for "bd09ll", map units for "bd09"), getSpeed(),
// getRadius(), getDirection(), getSatelliteNumber().
package com.baidu.location;

/**
 * Holds one fix, fixed when the package builds it; isValid() answers true here whatever the fields
 * hold.
 */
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

    public int getLocType() {
        return type;
    }

    public boolean isValid() {
        return true;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getSpeed() {
        return speed;
    }

    public float getRadius() {
        return radius;
    }

    public float getDirection() {
        return direction;
    }

    public int getSatelliteNumber() {
        return satellites;
    }
}
