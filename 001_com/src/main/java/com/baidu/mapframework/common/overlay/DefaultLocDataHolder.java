/*
 * LocDataHolder subtype for the online location result; only its type sets it apart.
 */
package com.baidu.mapframework.common.overlay;

import com.baidu.mapframework.location.LocationManager2.LocationInfo;

/** 在线定位结果（粘性） */
public class DefaultLocDataHolder extends LocDataHolder {
    public DefaultLocDataHolder(LocationInfo locData) {
        super(locData);
    }
}
