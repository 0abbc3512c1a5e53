/*
 * Saves a map view's display flags, listeners and controller settings into a snapshot and writes
 * them back later. captureAndReset takes a snapshot, then turns every captured flag off and every
 * captured listener or object to null, so the view starts bare. restore puts the saved values back
 * onto the view and onto its current controller.
 */
package com.baidu.baidumaps.common.mapview;

import com.baidu.platform.comapi.map.LongPressListener;
import com.baidu.platform.comapi.map.MapConfig;
import com.baidu.platform.comapi.map.MapController;
import com.baidu.platform.comapi.map.MapGLSurfaceView;
import com.baidu.platform.comapi.map.MapLayer;
import com.baidu.platform.comapi.map.MapStatus;
import com.baidu.platform.comapi.map.MapViewAccess;
import com.baidu.platform.comapi.map.TileListener;

import java.io.Serializable;

/**
 * Captures a map view's state so that it can be restored later.
 */
public class MapStateSnapshot implements Serializable {
    private static final long serialVersionUID = 631103631931720865L;
    private boolean satelliteEnabled;
    private boolean trafficEnabled;
    private LongPressListener longPressListener;
    private MapStatus mapStatus;
    private boolean indoorEnabled;
    private MapConfig config;
    private MapLayer layer;
    private MapConfig listener;
    private MapViewAccess viewAccess;
    private TileListener tileListener;
    private boolean baseMapEnabled;
    private boolean roadEnabled;

    /**
     * Reads the view-level flags first, then the controller's; the constructor is private, so
     * snapshots come only from capture or captureAndReset.
     */
    private MapStateSnapshot(MapGLSurfaceView view) {
        satelliteEnabled = view.isSatelliteEnabled();
        trafficEnabled = view.isTrafficEnabled();
        longPressListener = view.getLongPressListener();
        MapController controller = view.getMapController();
        mapStatus = controller.getMapStatus();
        indoorEnabled = controller.isIndoorEnabled();
        config = controller.getMapConfig();
        layer = controller.getMapLayer();
        listener = controller.getMapConfig();
        viewAccess = controller.getMapViewAccess();
        tileListener = controller.getTileListener();
        baseMapEnabled = controller.isBaseMapEnabled();
        roadEnabled = controller.isRoadEnabled();
    }

    public static MapStateSnapshot capture(MapGLSurfaceView view) {
        return new MapStateSnapshot(view);
    }

    public static void restore(MapGLSurfaceView view, MapStateSnapshot instance) {
        view.setSatelliteEnabled(instance.satelliteEnabled);
        view.setTrafficEnabled(instance.trafficEnabled);
        view.setLongPressListener(instance.longPressListener);
        // Before the saved status is applied, it takes the view's current levelScale, so the
        // restored status keeps the view's present scale factor rather than the captured one. This
        // overwrites the field inside the snapshot itself.
        MapStatus newMapStatus = view.getMapStatus();
        instance.mapStatus.levelScale = newMapStatus.levelScale;
        MapController newController = view.getMapController();
        newController.setMapStatus(instance.mapStatus);
        newController.setIndoorEnabled(instance.indoorEnabled);
        newController.setMapConfig(instance.config);
        newController.setMapLayer(instance.layer);
        newController.setMapConfig(instance.listener);
        newController.setMapViewAccess(instance.viewAccess);
        newController.setTileListener(instance.tileListener);
        newController.setBaseMapEnabled(instance.baseMapEnabled);
        newController.setRoadEnabled(instance.roadEnabled);
    }

    /**
     * The snapshot must be taken before anything is cleared, or it would hold the reset values.
     */
    public static MapStateSnapshot captureAndReset(MapGLSurfaceView view) {
        MapStateSnapshot instance = MapStateSnapshot.capture(view);
        view.setSatelliteEnabled(false);
        view.setTrafficEnabled(false);
        view.setLongPressListener((LongPressListener) null);
        // The touch listener is cleared here but is not part of the snapshot, so restore does not
        // set it again.
        view.setOnTouchListener(null);
        MapController newController = view.getMapController();
        newController.setIndoorEnabled(false);
        newController.setMapConfig((MapConfig) null);
        newController.setMapLayer((MapLayer) null);
        newController.setMapConfig((MapConfig) null);
        newController.setMapViewAccess((MapViewAccess) null);
        newController.setTileListener((TileListener) null);
        newController.setBaseMapEnabled(false);
        newController.setRoadEnabled(false);
        return instance;
    }
}
