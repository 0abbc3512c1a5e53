package com.baidu.mapframework.control;

import android.graphics.drawable.Drawable;

import com.baidu.mapframework.common.mapview.MapViewManager;
import com.baidu.platform.comapi.geo.GeoPoint;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.map.ItemOverlay;
import com.baidu.platform.comapi.map.MapGLSurfaceView;
import com.baidu.platform.comapi.map.MapStatus;
import com.baidu.platform.comapi.map.Overlay;
import com.baidu.platform.comapi.map.PoiOverlay;
import com.baidu.platform.comjni.map.basemap.AppBaseMap;

/** MapControlApi over the map view MapViewManager holds at each call. */
public class MapController implements MapControlApi {
    private static final MapController INSTANCE = new MapController();

    public static MapController getInstance() {
        return INSTANCE;
    }

    private MapGLSurfaceView mapView() {
        return MapViewManager.getInstance().getMapView();
    }

    @Override
    public void addOverlay(Overlay overlay) {
        mapView().addOverlay(overlay);
    }

    @Override
    public void removeOverlay(Overlay overlay) {
        mapView().removeOverlay(overlay);
    }

    @Override
    public void showOverlay(Overlay overlay, boolean show) {
        boolean shown = mapView().getOverlays().contains(overlay);
        if (show && !shown) {
            mapView().addOverlay(overlay);
        } else if (!show && shown) {
            mapView().removeOverlay(overlay);
        }
    }

    @Override
    public void showMapLayer(int mapLayerId, boolean show) {
        AppBaseMap baseMap = mapView().getMapController().getBaseMap();
        if (baseMap != null) {
            baseMap.showLayer(mapLayerId, show);
        }
    }

    @Override
    public float getZoomLevel() {
        return getMapStatus().level;
    }

    @Override
    public GeoPoint getCenter() {
        return mapView().getCenter();
    }

    @Override
    public MapBound getMapBound() {
        MapStatus.GeoRound round = mapView().getGeoRound();
        MapBound bound = new MapBound();
        bound.setLeftBottom((int) round.left, (int) round.bottom);
        bound.setRightTop((int) round.right, (int) round.top);
        return bound;
    }

    @Override
    public MapStatus getMapStatus() {
        return mapView().getMapStatus();
    }

    /** 2 while the satellite map shows, else 1 (the plain map). */
    @Override
    public int getMapMode() {
        return mapView().isSatelliteEnabled() ? 2 : 1;
    }

    @Override
    public void setZoomLevel(float zoomLevel) {
        MapStatus status = getMapStatus();
        status.level = zoomLevel;
        setMapStatus(status);
    }

    @Override
    public void setCenter(GeoPoint center) {
        mapView().setCenter(center);
    }

    /** Centres the map on the bound at the level that fits it. */
    @Override
    public void setMapBound(MapBound bound) {
        MapStatus status = getMapStatus();
        status.level = getZoomToBound(bound);
        status.centerPtX = (bound.leftBottomPt.x + bound.rightTopPt.x) / 2.0;
        status.centerPtY = (bound.leftBottomPt.y + bound.rightTopPt.y) / 2.0;
        setMapStatus(status);
    }

    @Override
    public void setMapStatus(MapStatus status) {
        mapView().setMapStatus(status);
    }

    @Override
    public float getZoomToBound(MapBound bound) {
        return mapView().calculateZoomLevel(bound);
    }

    @Override
    public float getZoomToBound(MapBound bound, int width, int height) {
        return mapView().calculateZoomLevelForSize(bound, width, height);
    }

    /** Shows the search result JSON on the POI result layer. */
    @Override
    public void setJsonData(String jsonData) {
        PoiOverlay.getInstance().setData(jsonData);
        PoiOverlay.getInstance().refresh();
    }

    @Override
    public void animateMapStatus(MapStatus mapStatus, int animTime) {
        mapView().animateMapStatus(mapStatus, animTime);
    }

    @Override
    public ItemOverlay createItemOverlay(Drawable defaultMarker) {
        return new ItemOverlay(defaultMarker, mapView());
    }
}
