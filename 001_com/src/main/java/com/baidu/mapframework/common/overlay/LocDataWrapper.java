/*
 * Immutable event carrying the LocationInfo to move the map to; the location is fixed when the
 * event is built.
 */
package com.baidu.mapframework.common.overlay;

import com.baidu.mapframework.location.LocationManager2.LocationInfo;

/** 把地图移到这个位置 */
public class LocDataWrapper {
    private final LocationInfo location;

    public LocDataWrapper(LocationInfo location) {
        this.location = location;
    }

    public LocationInfo getLocation() {
        return location;
    }
}
