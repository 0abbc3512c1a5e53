/*
 * Reads a map center and zoom level from page arguments and writes them into the map status from
 * the shared status source. It then posts a MapStatusEvent after 300 ms and reports whether it
 * acted.
 */
package com.baidu.baidumaps.base;

import android.os.Bundle;

import com.baidu.baidumaps.common.event.MapStatusEvent;
import com.baidu.mapframework.common.mapview.MapStatusSource;
import com.baidu.mapframework.common.mapview.MapStatusSourceImpl;
import com.baidu.mapframework.util.chain.ChainHandler;
import com.baidu.platform.comapi.map.MapStatus;

import de.greenrobot.event.EventBus;

/**
 * Map status handler that handles a returned bundle then posts the necessary
 * information to event bus.
 */
class MapStatusHandler implements ChainHandler<Bundle> {
    private EventBus eventBus = EventBus.getDefault();
    private MapStatusSource mapController = MapStatusSourceImpl.getInstance();

    @Override
    public boolean handle(Bundle inParam) {
        boolean handled = false;
        // All three int keys must be present. A null bundle, or one with only ptx and pty, returns
        // false and posts nothing.
        if (inParam != null && inParam.containsKey("ptx")
                && inParam.containsKey("pty") && inParam.containsKey("level")) {
            int ptx = inParam.getInt("ptx");
            int pty = inParam.getInt("pty");
            int level = inParam.getInt("level");
            MapStatus mapStatus = mapController.getMapStatus();
            mapStatus.centerPtX = ptx;
            mapStatus.centerPtY = pty;
            mapStatus.level = level;
            // The same 300 ms value is used for the post delay and is also passed into the event.
            eventBus.postDelayed(new MapStatusEvent(mapStatus, 300L), 300L);
            handled = true;
        }
        return handled;
    }
}
