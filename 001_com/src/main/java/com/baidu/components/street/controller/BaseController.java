/*
 * Wraps the shared map controller and the singleton StreetState so that subclasses read and write
 * panorama state through one place. The constructor takes the map view's controller and the state
 * object, so the map view must already exist when any controller is built. Panorama, id/type and
 * switch requests all go through the MapEngineManager singleton, and each returns false without
 * calling the engine when its id is empty. registerListener and resetCache form a pair: the first
 * adds the location dispatcher to the engine, and the second resets the engine and removes the
 * dispatcher.
 */
package com.baidu.components.street.controller;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.components.street.listener.LocationEventDispatcher;
import com.baidu.components.street.model.StreetState;
import com.baidu.components.street.data.StreetInfo;
import com.baidu.mapframework.common.mapview.MapViewManager;
import com.baidu.platform.comapi.dataengine.MapEngineManager;
import com.baidu.platform.comapi.map.MapController;
import com.baidu.platform.comapi.map.MapGLSurfaceView;

public class BaseController {

    protected StreetState sceneState; //存储街景的全局数据
    protected MapController mapController = null; //地图引擎的宿主控制器
    /**
     * Holds the last mode passed to setScene and starts at DEFAULT, so setMapMode can skip
     * repeated requests for the same mode.
     */
    private MapController.Mode mapMode = MapController.Mode.DEFAULT;

    BaseController() {
        MapGLSurfaceView mapView = MapViewManager.getInstance().getMapView();
        mapController = mapView.getMapController();
        sceneState = StreetState.getInstance();
    }

    public void setMapMode(MapController.Mode mode) {
        // Ignores null, and skips a mode equal to the cached one so the scene is not set again to
        // what it already shows.
        if (mode == null || mode.equals(mapMode)) {
            return;
        }
        mapMode = mode;
        mapController.setScene(mode);
    }

    public void loadIndoorById(String id) {
        Bundle requestArgs = new Bundle();
        // With a null id, an empty bundle with no iid key is sent; resetToCurrent relies on this
        // to query the current data.
        if (id != null) {
            requestArgs.putString("iid", id);
        }
        sceneState.geoInfo.setData(MapEngineManager.getInstance().queryData(requestArgs));
        // Only a non-empty street id from the query overwrites startPanoId, so an empty result
        // keeps the previous start id.
        if (!TextUtils.isEmpty(sceneState.geoInfo.streetId)) {
            sceneState.startPanoId = sceneState.geoInfo.streetId;
        }
    }

    public StreetInfo getSceneData() {
        return sceneState.geoInfo;
    }

    public boolean requestPanorama(String id) {
        boolean bRet = false;
        if (!TextUtils.isEmpty(id)) {
            bRet = MapEngineManager.getInstance().setPano(id);
        }
        return bRet;
    }

    public boolean requestByIdAndType(String detailUrl, String routeMode) {
        boolean bRet = false;
        if (!TextUtils.isEmpty(detailUrl) && !TextUtils.isEmpty(routeMode)) {
            bRet = MapEngineManager.getInstance().setUidType(detailUrl, routeMode);
        }
        return bRet;
    }

    public boolean switchScene(String id) {
        boolean bRet = false;
        if (!TextUtils.isEmpty(id)) {
            bRet = MapEngineManager.getInstance().enableSwitch(id);
        }
        return bRet;
    }

    /**
     * Also undoes registerListener, so the dispatcher stays off the engine until registerListener
     * runs again.
     */
    public void resetCache() {
        MapEngineManager.getInstance().resetEngine();
        MapEngineManager.getInstance().removeListener(LocationEventDispatcher.getInstance());
    }

    public void registerListener() {
        MapEngineManager.getInstance().addListener(LocationEventDispatcher.getInstance());
    }

    public String getIndoorId() {
        return sceneState.startPanoId;
    }

    public void setIndoorId(String id) {
        sceneState.startPanoId = id;
    }

}
