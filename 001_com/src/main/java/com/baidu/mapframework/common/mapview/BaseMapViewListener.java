/*
 * Base class for map-view listeners. It turns clicks on map objects and taps on item overlays into
 * calls on four abstract handlers, chosen by object type. The constructors take the map view and
 * its controller from the MapViewManager singleton and create a BubbleOverlayController that
 * tracks shown state. onStateCreate installs the object as the controller's map config and as the
 * view's long-press listener, and onStateDestroy removes them again. This class sets the created
 * and destroyed flags but never clears them, so one instance goes through that cycle once.
 * isActive reports the bubble controller's shown state.
 */
package com.baidu.mapframework.common.mapview;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.baidu.mapframework.common.mapview.control.BubbleOverlayController;
import com.baidu.mapframework.common.overlay.item.ClickableOverlayItem;
import com.baidu.mapframework.util.acd.Stateful;
import com.baidu.platform.comapi.SdkBootstrap;
import com.baidu.platform.comapi.geo.GeoPoint;
import com.baidu.platform.comapi.map.ItemOverlay;
import com.baidu.platform.comapi.map.ItsMapObject;
import com.baidu.platform.comapi.map.LongPressListener;
import com.baidu.platform.comapi.map.MapConfig;
import com.baidu.platform.comapi.map.MapController;
import com.baidu.platform.comapi.map.MapGLSurfaceView;
import com.baidu.platform.comapi.map.MapOverlayItem2;
import com.baidu.platform.comapi.map.Overlay;

import de.greenrobot.event.EventBus;

import java.util.List;

public abstract class BaseMapViewListener implements MapTapOverlay.OnTapListener, Stateful, MapConfig, LongPressListener {

    protected boolean created, destroyed;

    protected Context context;
    protected MapGLSurfaceView mapView;
    protected MapController mapController;

    protected BubbleOverlayController stateHelper;

    /**
     * MapViewManager must already hold a map view, because getMapController is called on it
     * straight away.
     */
    protected BaseMapViewListener() {
        context = SdkBootstrap.getContext();
        mapView = MapViewManager.getInstance().getMapView();
        mapController = mapView.getMapController();
        stateHelper = new BubbleOverlayController();
    }

    /**
     * Runs the no-argument constructor first, then replaces the bootstrap context with the one
     * passed in.
     */
    protected BaseMapViewListener(Context context) {
        this();
        this.context = context;
    }
    
    protected abstract void handleNavigationObject(MapOverlayItem2 mapObj);
    protected abstract void handleRouteObject(MapOverlayItem2 mapObj);
    protected abstract void handleMarkerObject(MapOverlayItem2 mapObj);
    protected abstract void handleDefaultObject(MapOverlayItem2 mapObj);  

    @Override
    public final void onMapObjectsClicked(List<MapOverlayItem2> mapObjs) {
        if (mapObjs == null || mapObjs.size() == 0) {
            return;
        }
        
        MapOverlayItem2 mapObj = mapObjs.get(0);

        // 类型为17且没有文字的对象不处理
        if (mapObj.type == 17 && TextUtils.isEmpty(mapObj.text)) {
            return;
        }
                
        switch (mapObj.type) {
            case 6:
                EventBus.getDefault().post(new ClickableOverlayItem());
                handleMarkerObject(mapObj);
                break;

            case 18:
                handleNavigationObject(mapObj);
                break;

            case 19:
                EventBus.getDefault().post(new ClickableOverlayItem());
                handleRouteObject(mapObj);
                break;
                
            default:
                EventBus.getDefault().post(new ClickableOverlayItem());
                handleDefaultObject(mapObj);
                break;            
        }
    }
    
    @Override
    public void onMapObjectsFocused(List<MapOverlayItem2> maps) {}

    @Override
    public void onMapObjectsLongPressed(List<MapOverlayItem2> mapObjs) {}

    @Override
    public void onMapObjectsDoubleClicked(List<MapOverlayItem2> mapObjs) {}

    @Override
    public void onItsMapObjectsClicked(List<ItsMapObject> itsMapObjs) {}

    @Override
    public void onMapLoadFinished() {}

    @Override
    public void onOverlayTap(int index, GeoPoint point, int layerID) {
        if (mapView == null) {
            return;
        }
        List<com.baidu.platform.comapi.map.Overlay> overlays = mapView.getOverlays();
        if (overlays == null || overlays.isEmpty()) {
            return;
        }
            
        // Locking on the list keeps this loop from overlapping with other code that changes the
        // overlays while holding the same lock.
        synchronized (overlays) {
            for (Overlay overlay : overlays) {
                if (overlay.type != 27) {
                    continue;
                }
                if (point != null) {
                    GeoPoint geo = mapView.getProjection().screenToGeo(point.getLatitudeE6(),
                            point.getLongitudeE6());
                    boolean handled = ((ItemOverlay) overlay).onMapTap(geo, mapView);
                    if (!handled && index != -1 && layerID == overlay.layerId) {
                        ((ItemOverlay) overlay).onItemTap(index);
                    }
                }
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h) {} // 未处理

    @Override
    public void onMapTypeChanged(int i) {}

    @Override
    public void onMapObjectSelected(MapOverlayItem2 mapObj) {}

    @Override
    public void onMapObjectDeselected(MapOverlayItem2 mapObj) {}

    @Override
    public void onCustomStyleChanged(String key) {}

    @Override
    public boolean onItemTap(int index) {
        return false;
    }

    @Override
    public void onMotionEvent(MotionEvent event) {}
    
    @Override
    public boolean onMapTap(GeoPoint geoPt, MapGLSurfaceView view) {
        return false;
    }
    
    @Override
    public void onStateCreate() {
        if (!created) {
            created = true;

            mapController.setMapConfig(this);
            mapController.setMapConfigEnabled(true);
            mapController.setLongPressEnabled(true);
            mapView.setLongPressListener(this);

            stateHelper.onStateCreate();
        }
    }

    @Override
    public void onStateDestroy() {
        // Does nothing if onStateCreate never ran or if this method already ran once.
        if (created && ! destroyed) {
            destroyed = true;

            // Config and listener are cleared and disabled only while they still point to this
            // object, so one set by another listener in the meantime is kept working.
            if (mapController.getMapConfig() == this) {
                mapController.setMapConfig((MapConfig) null);
                mapController.setMapConfigEnabled(false);
            }
            if (mapView.getLongPressListener() == this) {
                mapController.setLongPressEnabled(false);
                mapView.setLongPressListener((LongPressListener) null);
            }

            stateHelper.onStateDestroy();
        }
    }

    public boolean isActive() {
        return stateHelper.isShown();
    }
    

}
