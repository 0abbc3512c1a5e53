/*
 * Declares the operations a map view exposes to the rest of the code: adding and listing overlays,
 * layer switches, camera values such as centre, zoom, rotation and overlooking, the screen and
 * geographic rectangles, and the whole MapStatus at once. The rectangle accessors use the nested
 * types of MapStatus, so both sides share one shape for those values.
 */
package com.baidu.platform.comapi.map;

import com.baidu.platform.comapi.geo.GeoPoint;
import com.baidu.platform.comapi.geo.MapBound;

import java.util.List;

/**
 * 地图 View 对外的操作接口，由 MapGLSurfaceView 实现。
 */
public interface MapViewDelegate {
    /**
     * The boolean result tells whether the overlay was added, so callers should check it rather
     * than assume success.
     */
    boolean addOverlay(Overlay overlay);
    boolean removeOverlay(Overlay overlay);
    List<Overlay> getOverlays();
    MapController getMapController();
    int getMapWidth();
    int getMapHeight();
    ViewProjection getProjection();
    boolean isValid2();
    boolean isVisible();
    void setVisible(boolean visible);
    NaviLayer getNaviLayer();
    boolean isSatelliteEnabled();
    boolean isTrafficEnabled();
    void setSatelliteEnabled(boolean on);
    void setTrafficEnabled(boolean on);
    void setRoadEnabled(boolean on);
    void setIndoorEnabled(boolean on);
    boolean isIndoorEnabled();
    void setCenter(GeoPoint geoPoint);
    GeoPoint getCenter();
    void setZoomLevel(int zoomLevel);
    float getLevelScale();
    void setRotation(int rotation);
    int getMapRotation();
    void setOverlooking(int overlooking);
    int getOverlooking();
    void setWinRound(MapStatus.WinRound winRound);
    MapStatus.WinRound getWinRound();
    void setGeoRound(MapStatus.GeoRound geoRound);
    MapStatus.GeoRound getGeoRound();
    void setRenderMode2(int renderMode);
    /**
     * Applies an entire status in one call, as an alternative to the single-value setters above.
     */
    void setMapStatus(MapStatus mapStatus);
    MapStatus getMapStatus();
    void setCustomStylePath(String path);
    /**
     * Works out a float zoom level that fits the given bound, while the method below takes an
     * explicit width and height in place of the view's own.
     */
    float calculateZoomLevel(MapBound bound);
    float calculateZoomLevelForSize(MapBound bound, int width, int height);
}
