/*
 * Immutable base event for a location result; its subclasses differ only by type.
 */
package com.baidu.mapframework.common.overlay;

import com.baidu.mapframework.location.LocationManager2.LocationInfo;

/** 定位结果事件 */
public class LocDataHolder {
    private final LocationInfo locData;

    public LocDataHolder(LocationInfo locData) {
        this.locData = locData;
    }

    public LocationInfo getLocData() {
        return locData;
    }
}
