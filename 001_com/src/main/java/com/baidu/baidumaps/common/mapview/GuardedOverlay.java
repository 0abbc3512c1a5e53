/*
 * Map click handler that suppresses interaction while the shared map view has indoor mode on. Each
 * override reads isIndoorEnabled from MapViewManager's view at call time, so switching indoor mode
 * takes effect on the next callback. Outside indoor mode every call goes to MapObjectClickHandler;
 * inside it, the void callbacks do nothing and the two tap methods return false. handleRouteObject
 * is the one override that always delegates.
 */
package com.baidu.baidumaps.common.mapview;

import android.content.Context;

import com.baidu.mapframework.common.mapview.MapViewManager;
import com.baidu.platform.comapi.geo.GeoPoint;
import com.baidu.platform.comapi.map.ItsMapObject;
import com.baidu.platform.comapi.map.MapGLSurfaceView;
import com.baidu.platform.comapi.map.MapOverlayItem2;

import java.util.List;

public class GuardedOverlay extends MapObjectClickHandler {

    public GuardedOverlay() {
        super();
    }

    public GuardedOverlay(Context context) {
        super(context);
    }

    @Override
    protected void handleNavigationObject(MapOverlayItem2 mapObj) {
        if (!MapViewManager.getInstance().getMapView().isIndoorEnabled()) {
            super.handleNavigationObject(mapObj);
        }
    }

    @Override
    protected void handleRouteObject(MapOverlayItem2 mapObj) {
        // Route objects are handled even when indoor mode is on.
        super.handleRouteObject(mapObj);
    }

    @Override
    protected void handleMarkerObject(MapOverlayItem2 mapObj) {
        if (!MapViewManager.getInstance().getMapView().isIndoorEnabled()) {
            super.handleMarkerObject(mapObj);
        }
    }
    
    @Override
    public boolean onItemTap(int index) {
        // Returning false reports the tap as not handled while indoor mode is on.
        return (!MapViewManager.getInstance().getMapView().isIndoorEnabled()) ? super.onItemTap(index) : false; 
    }

    @Override
    public boolean onMapTap(GeoPoint point, MapGLSurfaceView mapView) {
        // The check uses the view from MapViewManager, not the mapView argument.
        return (!MapViewManager.getInstance().getMapView().isIndoorEnabled()) ? super.onMapTap(point, mapView) : false; 
    }

    @Override
    protected void handleDefaultObject(MapOverlayItem2 mapObj) {
        if (!MapViewManager.getInstance().getMapView().isIndoorEnabled()) {
            super.handleDefaultObject(mapObj);
        }
    }

    @Override
    protected void openGeoPoiDetail(GeoPoint geoPt) {
        if (!MapViewManager.getInstance().getMapView().isIndoorEnabled()) {
            super.openGeoPoiDetail(geoPt);
        }
    }

    @Override
    public void onMapScroll(int x, int y) {
        if (!MapViewManager.getInstance().getMapView().isIndoorEnabled()) {
            super.onMapScroll(x, y);
        }
    }

    @Override
    public void onLocationModeClick(int mode) {
        if (!MapViewManager.getInstance().getMapView().isIndoorEnabled()) {
            super.onLocationModeClick(mode);
        }
    }

    @Override
    public void onMapItemTap(int index, GeoPoint pt, int layerId) {
        if (!MapViewManager.getInstance().getMapView().isIndoorEnabled()) {
            super.onMapItemTap(index, pt, layerId);
        }
    }

    @Override
    public void onIndoorWaterPoiClick(List<MapOverlayItem2> mapObjs) {
        if (!MapViewManager.getInstance().getMapView().isIndoorEnabled()) {
            super.onIndoorWaterPoiClick(mapObjs);
        }
    }

    @Override
    public void onItsMapObjectsTap(List<ItsMapObject> itsMapObjs) {
        if (!MapViewManager.getInstance().getMapView().isIndoorEnabled()) {
            super.onItsMapObjectsTap(itsMapObjs);
        }
    }

    @Override
    public void onMapObjectsClear(List<MapOverlayItem2> mapObjs) {
        if (!MapViewManager.getInstance().getMapView().isIndoorEnabled()) {
            super.onMapObjectsClear(mapObjs);
        }
    }

    @Override
    public void onMapObjectsHighlight(List<MapOverlayItem2> mapObjs) {
        if (!MapViewManager.getInstance().getMapView().isIndoorEnabled()) {
            super.onMapObjectsHighlight(mapObjs);
        }
    }

}
