/*
 * Immutable event with one LocationInfo, posted as its own type to mark the first fix.
 */
package com.baidu.mapframework.common.overlay;

import com.baidu.mapframework.location.LocationManager2.LocationInfo;

/** 首次定位成功，开始跟随 */
public class LocDataContainer {
    private final LocationInfo locData;

    public LocDataContainer(LocationInfo locData) {
        this.locData = locData;
    }

    public LocationInfo getLocData() {
        return locData;
    }
}
