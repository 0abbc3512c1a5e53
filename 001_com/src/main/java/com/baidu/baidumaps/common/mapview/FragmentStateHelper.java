package com.baidu.baidumaps.common.mapview;

import com.baidu.mapframework.common.mapview.MapViewManager;
import com.baidu.mapframework.util.acd.Stateful;

/**
 * Keeps the shared map view's state while the fragment has no view: captured when the view is
 * destroyed and put back when it is created again.
 */
class FragmentStateHelper implements Stateful {
    private MapStateSnapshot snapshot;

    @Override
    public void onStateCreate() {
        if (snapshot != null) {
            MapStateSnapshot.restore(MapViewManager.getInstance().getMapView(), snapshot);
            snapshot = null;
        }
    }

    @Override
    public void onStateDestroy() {
        snapshot = MapStateSnapshot.capture(MapViewManager.getInstance().getMapView());
    }
}
