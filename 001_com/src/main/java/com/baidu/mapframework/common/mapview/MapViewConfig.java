/*
 * Holds the process-wide map settings. Follow mode, layer type, traffic, paused and enabled are
 * plain fields kept only in this class. Zoom, center, rotation and overlooking are not stored
 * here; they are read from or written to the MapStatus of the shared view from MapViewManager.
 * Each of those setters reads the current status, changes one field and writes the whole status
 * back.
 */
package com.baidu.mapframework.common.mapview;

import com.baidu.platform.comapi.map.MapGLSurfaceView;
import com.baidu.platform.comapi.map.MapStatus;

/**
 * 地图状态设置：跟随模式、图层类型、路况开关、前后台暂停等保存在这里；中心、级别、旋转、俯视角直接作用于共享地图。
 */
public class MapViewConfig {

    public enum FollowMode { NORMAL, FOLLOWING, COMPASS, LOCATING }

    public enum MapLayerType { _2D, _3D, SATELLITE }

    private static final MapViewConfig INSTANCE = new MapViewConfig();

    /**
     * Defaults are NORMAL follow mode, 2D layers, traffic off, not paused and enabled.
     */
    private FollowMode followMode = FollowMode.NORMAL;
    private MapLayerType mapLayerType = MapLayerType._2D;
    private boolean trafficEnabled;
    private boolean paused;
    private boolean enabled = true;

    public static MapViewConfig getInstance() {
        return INSTANCE;
    }

    public FollowMode getFollowMode() {
        return followMode;
    }

    public void setFollowMode(FollowMode mode) {
        followMode = mode;
    }

    public MapLayerType getMapLayerType() {
        return mapLayerType;
    }

    public void setMapLayerType(MapLayerType type) {
        mapLayerType = type;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setTrafficEnabled(boolean on) {
        trafficEnabled = on;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean on) {
        paused = on;
    }

    public void setEnabled(boolean on) {
        enabled = on;
    }

    public float getZoomLevel() {
        return mapView().getMapStatus().level;
    }

    public void setZoomLevel(float level) {
        // Starting from the current status keeps center, rotation and overlooking as they were
        // while only the level changes.
        MapStatus s = mapView().getMapStatus();
        s.level = level;
        mapView().setMapStatus(s);
    }

    public void setCenterX(int x) {
        MapStatus s = mapView().getMapStatus();
        s.centerPtX = x;
        mapView().setMapStatus(s);
    }

    public void setCenterY(int y) {
        MapStatus s = mapView().getMapStatus();
        s.centerPtY = y;
        mapView().setMapStatus(s);
    }

    public void setRotation(float rotation) {
        MapStatus s = mapView().getMapStatus();
        // The int cast truncates toward zero, so 45.9 becomes 45 and -10.7 becomes -10;
        // overlooking below is cut the same way.
        s.rotation = (int) rotation;
        mapView().setMapStatus(s);
    }

    public void setOverlooking(float overlooking) {
        MapStatus s = mapView().getMapStatus();
        s.overlooking = (int) overlooking;
        mapView().setMapStatus(s);
    }

    /**
     * Goes through MapViewManager.getMapView, which creates the view on first use, so the
     * accessors above always get a view.
     */
    private static MapGLSurfaceView mapView() {
        return MapViewManager.getInstance().getMapView();
    }
}
