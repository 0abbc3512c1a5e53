/*
 * LocDataHolder subtype for the offline location result; only its type sets it apart.
 */
package com.baidu.mapframework.common.overlay;

import com.baidu.mapframework.location.LocationManager2.LocationInfo;

/** 离线定位结果（粘性） */
public class SimpleLocDataHolder extends LocDataHolder {
    public SimpleLocDataHolder(LocationInfo locData) {
        super(locData);
    }
}
