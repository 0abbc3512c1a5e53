package com.baidu.baidumaps.base;

import android.os.Bundle;

import com.baidu.baidumaps.common.event.MapBoundEvent;
import com.baidu.mapframework.util.chain.ChainHandler;
import com.baidu.platform.comapi.geo.MapBound;

import de.greenrobot.event.EventBus;

/**
 * Map bound event handler which handles a returned bundle then posts the
 * necessary information to event bus.
 */
class MapBoundHandler implements ChainHandler<Bundle> {
    private EventBus eventBus = EventBus.getDefault();

    @Override
    public boolean handle(Bundle inParam) {
        boolean handled = false;
        // Needs both the "bound" key and a non-null MapBound. Otherwise it returns false and posts
        // nothing.
        if (inParam != null && inParam.containsKey("bound")) {
            // Throws ClassCastException if "bound" holds a different Serializable type.
            MapBound mapBound = (MapBound) inParam.getSerializable("bound");
            if (mapBound != null) {
                eventBus.postDelayed(new MapBoundEvent(mapBound), 300L);
                handled = true;
            }
        }
        return handled;
    }
}
