/*
 * Turns taps on the map into EventBus events for the street component. A plain map tap posts
 * ToggleState, a scene tap posts SceneInfo, and a POI tap posts PoiInfo. An item tap posts
 * IndexedPoint and is then forwarded to item overlays. Scene and POI events carry the current
 * MapStatus, read from the map view held by MapViewManager. The route, navigation, marker and
 * default handlers do nothing.
 */
package com.baidu.components.street.listener;

import android.text.TextUtils;

import com.baidu.components.street.data.PoiInfo;
import com.baidu.components.street.data.SceneInfo;
import com.baidu.components.street.data.ToggleState;
import com.baidu.mapframework.common.mapview.BaseMapViewListener;
import com.baidu.mapframework.common.mapview.MapViewManager;
import com.baidu.mapframework.common.overlay.item.IndexedPoint;
import com.baidu.platform.comapi.geo.GeoPoint;
import com.baidu.platform.comapi.map.ItemOverlay;
import com.baidu.platform.comapi.map.MapController;
import com.baidu.platform.comapi.map.MapOverlayItem2;
import com.baidu.platform.comapi.map.Overlay;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 仿照地图定义地图事件监听实现类
 * 
 * @see BaseMapViewListener
 */
public class StreetMapListener extends BaseMapViewListener {
    @Override
    protected void handleRouteObject(MapOverlayItem2 mapOverlayItem2) {

    }

    @Override
    protected void handleNavigationObject(MapOverlayItem2 mapOverlayItem2) {

    }

    @Override
    protected void handleMarkerObject(MapOverlayItem2 mapOverlayItem2) {

    }

    @Override
    protected void handleDefaultObject(MapOverlayItem2 mapOverlayItem2) {

    }

    @Override
    public void onMapClick(int x, int y) {
        ToggleState toggleScreenEvent = new ToggleState();
        toggleScreenEvent.enabled = true;
        EventBus.getDefault().post(toggleScreenEvent);
    }

    @Override
    public void onSceneClick(MapOverlayItem2 mapObj) {
        MapController map = MapViewManager.getInstance().getMapView().getMapController();
        // The item type is always copied into floorIndex. Only type 1234 also fills address,
        // floorId and indoor; any other type leaves them at their defaults.
        int type = mapObj.type;
        SceneInfo poiInfoEvent = new SceneInfo();
        poiInfoEvent.floorName = mapObj.floorName;
        poiInfoEvent.floorIndex = type;
        poiInfoEvent.mapStatus = map.getMapStatus();
        if (1234 == type) {
            poiInfoEvent.address = mapObj.address;
            poiInfoEvent.floorId = mapObj.floorId;

            // indoor is true exactly when floorId is neither null nor empty.
            if (!TextUtils.isEmpty(poiInfoEvent.floorId)) {
                poiInfoEvent.indoor = true;
            } else {
                poiInfoEvent.indoor = false;
            }
        }
        EventBus.getDefault().post(poiInfoEvent);
    }

    @Override
    public void onPoiClick(MapOverlayItem2 mapOverlayItem) {
        MapController map = MapViewManager.getInstance().getMapView().getMapController();
        PoiInfo event = new PoiInfo();
        event.mapStatus = map.getMapStatus();
        event.indoorId = mapOverlayItem.indoorId;
        // The location's x and y are stored in the bookType and movieCount fields as they stand.
        event.bookType = mapOverlayItem.location.x;
        event.movieCount = mapOverlayItem.location.y;
        // A null or empty bookTel becomes 0. Any other text is parsed as a double, and non-numeric
        // text throws NumberFormatException out of this callback.
        event.bookTel = TextUtils.isEmpty(mapOverlayItem.bookTel) ? 0 : Double.parseDouble(mapOverlayItem.bookTel);
        event.bookWeb = (int) mapOverlayItem.bookWeb;
        EventBus.getDefault().post(event);

    }

    @Override
    public void onItemTap(int x, GeoPoint pt, int totalNum) {
        // The IndexedPoint is posted before any overlay is notified.
        EventBus.getDefault().post(new IndexedPoint(x, pt, totalNum));
        notifyOverlays(x, pt, totalNum);
    }

    /**
     * Works on mapView, which is inherited since this class does not declare it. Only overlays of
     * type 27, which are cast to ItemOverlay, react, and only when pt is not null. pt's latitude
     * and longitude are passed to screenToGeo as screen coordinates. An item tap is forwarded only
     * when onMapTap returns false, x is not -1, and totalNum equals the overlay's layerId.
     */
    private void notifyOverlays(int x, GeoPoint pt, int totalNum) {
        List<Overlay> overlays = mapView.getOverlays();
        if (overlays != null && !overlays.isEmpty()) {
            for (Overlay overlay : overlays) {
                if (overlay.type == 27 && pt != null) {
                    GeoPoint geoPt = mapView.getProjection().screenToGeo(pt.getLatitudeE6(), pt.getLongitudeE6());
                    boolean flag = ((ItemOverlay) overlay).onMapTap(geoPt, mapView);
                    if (!flag && x != -1) {
                        if (totalNum == overlay.layerId) {
                            ((ItemOverlay) overlay).onItemTap(x);
                        }
                    }
                }
            }
        }
    }
}
