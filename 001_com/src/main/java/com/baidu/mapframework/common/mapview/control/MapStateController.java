/*
 * Turns the base map's follow flag on or off. At state creation the flag comes from the stored
 * preference; later it follows GenericItem events on the default EventBus, where Clickable
 * disables following and Selectable enables it. Both toggles skip the call while the controller
 * has no base map.
 */
package com.baidu.mapframework.common.mapview.control;

import com.baidu.mapframework.common.mapview.MapViewManager;
import com.baidu.mapframework.common.overlay.item.Clickable;
import com.baidu.mapframework.common.overlay.item.GenericItem;
import com.baidu.mapframework.common.overlay.item.Selectable;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.util.acd.Stateful;
import com.baidu.platform.comapi.map.MapController;
import de.greenrobot.event.EventBus;

/**
 * 地图状态控制器
 */
public class MapStateController implements Stateful {
    
    private MapController mapCtrl;
    private EventBus eventBus;

    public MapStateController() {
        eventBus = EventBus.getDefault();
        // The map controller is fetched once here, so the map view must already exist when this
        // class is constructed.
        mapCtrl = MapViewManager.getInstance().getMapView().getMapController();
    }

    @Override
    public void onStateCreate() {
        eventBus.register(this);
        if (AppPrefs.getInstance().isFollowEnabled()) {
            enableFollow();
        } else {
            disableFollow();
        }
    }
    
    @Override
    public void onStateDestroy() {
        eventBus.unregister(this);
    }

    private void onEventMainThread(GenericItem item) {
        // Clickable is checked first, so an item that is also Selectable disables following.
        if (item instanceof Clickable) {
            disableFollow();
        } else if (item instanceof Selectable) {
            enableFollow();
        }
    }

    private void enableFollow() {
        // With a null base map the request is dropped, not kept for later.
        if (mapCtrl.getBaseMap() != null) {
            mapCtrl.getBaseMap().setFollowEnabled(true);
        }
    }

    private void disableFollow() {
        if (mapCtrl.getBaseMap() != null) {
            mapCtrl.getBaseMap().setFollowEnabled(false);
        }
    }
}
