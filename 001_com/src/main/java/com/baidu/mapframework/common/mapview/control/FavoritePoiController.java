/*
 * Keeps the favorite-points map layer in line with the stored preference and with layer events. On
 * state creation it subscribes to the default EventBus, then either shows the layer and loads the
 * points or hides it. Loading turns the favorites into a JSON string and sends it to a main-looper
 * Handler. The Handler clears the layer, sets the data, makes the layer visible and refreshes it.
 * Clickable events hide the layer; Selectable shows it and Expandable reloads the points, and a
 * single event can do both.
 */
package com.baidu.mapframework.common.mapview.control;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.mapframework.common.mapview.MapViewManager;
import com.baidu.mapframework.common.overlay.item.Clickable;
import com.baidu.mapframework.common.overlay.item.Expandable;
import com.baidu.mapframework.common.overlay.item.LayerItem;
import com.baidu.mapframework.common.overlay.item.Selectable;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.util.acd.Stateful;
import com.baidu.platform.comapi.fav.FavPoiManager;
import com.baidu.platform.comapi.map.FavoriteLayer;
import com.baidu.platform.comapi.map.LayerBase;
import de.greenrobot.event.EventBus;

/**
 * 获取收藏点
 */
public class FavoritePoiController implements Stateful {

    private static final int MSG_LOAD_POIS = 1;

    /**
     * Bound to the main looper, so layer updates run on the main thread whichever thread sent the
     * message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_POIS:
                    String favString = (String) msg.obj;
                    // A null string leaves the layer's current data untouched.
                    if (favString != null) {
                        LayerBase layerBase = FavoriteLayer.getInstance();
                        layerBase.clear();
                        layerBase.setData(favString);
                        if (!layerBase.isVisible()) {
                            layerBase.setVisible(true);
                        }
                        layerBase.refresh();
                    }
                    break;
                default:
                    break;
            }
            // The enable-then-load order matters: loadFavoritePois only sends data while the layer
            // is visible, so enabling first lets a fresh state load its points.
            super.handleMessage(msg);
        }
    };

    @Override
    public void onStateCreate() {
        EventBus.getDefault().register(this);
        if (AppPrefs.getInstance().isFavoriteLayerEnabled()) {
            enableOverlay();
            loadFavoritePois();
        } else {
            disableOverlay();
        }
    }
    
    @Override
    public void onStateDestroy() {
        EventBus.getDefault().unregister(this);
    }
    
    /**
     * Clickable is checked first, so an item that is also Selectable or Expandable only hides the
     * layer.
     */
    private void onEventMainThread(LayerItem layer) {
        if (layer instanceof Clickable) {
            disableOverlay();
        } else {
            // Both checks run. An item that is Selectable and Expandable first shows the layer,
            // which lets the load below pass its visibility check.
            if (layer instanceof Selectable) {
                enableOverlay();
            }
            if (layer instanceof Expandable) {
                loadFavoritePois();
            }
        }
    }

    private void enableOverlay() {
        LayerBase layerBase = FavoriteLayer.getInstance();
        // Refreshes only on a change from hidden to visible, so repeated enables do nothing.
        if (!layerBase.isVisible()) {
            layerBase.setVisible(true);
            layerBase.refresh();
        }
    }

    private void disableOverlay() {
        LayerBase layerBase = FavoriteLayer.getInstance();
        // Data is cleared before the layer is hidden, and a render of the map view is requested so
        // that the change appears.
        if (layerBase.isVisible()) {
            layerBase.clear();
            layerBase.setVisible(false);
            MapViewManager.getInstance().getMapView().requestRender();
        }
    }

    private void loadFavoritePois() {
        LayerBase layerBase = FavoriteLayer.getInstance();
        // Skipped while the layer is hidden, so disabled favorites are never serialized or sent.
        if (layerBase.isVisible()) {
            String favoritePoiString = FavPoiManager.getInstance().toJsonString();
            handler.sendMessage(handler.obtainMessage(MSG_LOAD_POIS, favoritePoiString));
        }
    }
}
