/*
 * Map item pairing a MapStatus with a duration; both are fixed at construction and read through
 * getters.
 */
package com.baidu.baidumaps.common.event;

import com.baidu.mapframework.common.overlay.BaseMapItem;
import com.baidu.platform.comapi.map.MapStatus;

public class MapStatusEvent extends BaseMapItem {

    private MapStatus mapStatus;
    private long duration;

    public MapStatusEvent(MapStatus mMapStatus, long mDuration) {
        mapStatus = mMapStatus;
        duration = mDuration;
    }

    /**
     * Without an explicit duration, the duration is 0.
     */
    public MapStatusEvent(MapStatus mMapStatus) {
        this(mMapStatus, 0);
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public long getDuration() {
        return duration;
    }

}
