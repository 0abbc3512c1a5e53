/*
 * Listener contract for location updates: each listener names the coordinate system, BD09 or
 * BD09LL, it wants and is called on each accepted change.
 */
package com.baidu.mapframework.location;

public interface LocationListener2 {
    /**
     * 与本地经度对应的坐标系，参见{@link CoordType}
     */
    public CoordType getCoordType();

    /**
     * 位置发生变化时被调用
     */
    public void onLocationChanged(LocationManager2.LocationInfo currentLocation);
    
    public enum CoordType {
        CoordType_BD09LL,
        CoordType_BD09,
    }
}
