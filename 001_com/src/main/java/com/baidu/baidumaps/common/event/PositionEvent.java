/*
 * Map item carrying the FollowMode given at construction, returned unchanged by getPositionStatus.
 */
package com.baidu.baidumaps.common.event;

import com.baidu.mapframework.common.mapview.MapViewConfig.FollowMode;
import com.baidu.mapframework.common.overlay.BaseMapItem;

public class PositionEvent extends BaseMapItem {

    private FollowMode positionStatus;

    public PositionEvent(FollowMode positionStatus) {
        this.positionStatus = positionStatus;
    }

    public FollowMode getPositionStatus() {
        return positionStatus;
    }

}
