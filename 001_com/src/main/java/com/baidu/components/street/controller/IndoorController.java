/*
 * Indoor variant of BaseController that fills the shared StreetState from a launch Bundle and
 * exposes floor data and several state fields through accessor pairs. restoreFromBundle clears the
 * panorama info, then reads keys chosen by the source string. The streetscape source reads the
 * same keys that StreetController.buildIndoorArgs writes, so the two must stay in step. Floor
 * lookups read the list in geoInfo, which loadIndoorById fills. The accessors map onto StreetState
 * fields under other names; for example, getBookType returns startTitle.
 */
package com.baidu.components.street.controller;

import android.os.Bundle;

import com.baidu.platform.comapi.map.MapStatus;

import java.util.ArrayList;
import java.util.HashMap;

public class IndoorController extends BaseController {

    /**
     * 从传入参数恢复状态
     */
    public void restoreFromBundle(Bundle args) {
        // A null bundle leaves the state untouched and does not call resetPanoInfo.
        if (args == null) {
            return;
        }
        sceneState.resetPanoInfo();
        sceneState.poiUid = args.getString("com.baidu.BaiduMap.StreetScape.FROM_SOURCE");
        // The source value is kept in poiUid; only the streetscape and share sources read further
        // keys, and any other source leaves just the reset state.
        if ("com.baidu.BaiduMap.StreetScape.STREETSCAPE".equals(sceneState.poiUid)) {
            sceneState.startPanoId = args.getString("com.baidu.BaiduMap.StreetScape.INDOORID");
            sceneState.startTitle = args.getString("com.baidu.BaiduMap.StreetScape.POI_BOOK_TYPE");
            // getInt gives 0 when the key is missing.
            sceneState.sceneIndex = args.getInt("com.baidu.BaiduMap.StreetScape.POI_MOVIE_COUNT");
            sceneState.endPanoId = args.getString("com.baidu.BaiduMap.StreetScape.POI_BOOK_TEL");
            sceneState.endTitle = args.getString("com.baidu.BaiduMap.StreetScape.POI_BOOK_WEB");
        } else if ("com.baidu.BaiduMap.StreetScape.SHARE".equals(sceneState.poiUid)) {
            sceneState.startPanoId = args.getString("panoid");
        }
    }

    /**
     * 视角状态读取函数
     */
    public void loadMapStatus() {
        // Copies the map's overlooking into zoomLevel and its rotation into floor; saveMapStatus
        // writes the same pair back, so the two methods must change together.
        MapStatus status = mapController.getMapStatus();
        sceneState.zoomLevel = status.overlooking;
        sceneState.floor = status.rotation;
    }

    public void saveMapStatus() {
        MapStatus status = mapController.getMapStatus();
        status.overlooking = sceneState.zoomLevel;
        status.rotation = sceneState.floor;
        mapController.setMapStatus(status);
    }

    public String getFloorName(int index) {
        // An index at or beyond the floor count returns null; for example, index 3 with 3 floors
        // gives null, and so does a floor map that has no name key.
        return index < sceneState.geoInfo.floors.size() ? sceneState.geoInfo.floors.get(index).get("name") : null;
    }

    public String getFloorPid(int index) {
        return index < sceneState.geoInfo.floors.size() ? sceneState.geoInfo.floors.get(index).get("pid") : null;
    }

    /**
     * Returns names in floor-list order, with a null entry for each floor that has no name, and an
     * empty list when there are no floors.
     */
    public ArrayList<String> getFloorNames() {
        ArrayList<String> floorList = new ArrayList<String>();
        ArrayList<HashMap<String, String>> floors = sceneState.geoInfo.floors;
        for (int i = 0; i < floors.size(); i++) {
            floorList.add(floors.get(i).get("name"));
        }
        return floorList;
    }

    /**
     * The floor index lives in the routeIndex field of the shared state.
     */
    public int getFloorIndex() {
        return sceneState.routeIndex;
    }

    public void setFloorIndex(int index) {
        sceneState.routeIndex = index;
    }

    public String getBookType() {
        return sceneState.startTitle;
    }

    public void setBookType(String bookType) {
        sceneState.startTitle = bookType;
    }

    public int getMovieCount() {
        return sceneState.sceneIndex;
    }

    public void setMovieCount(int movieCount) {
        sceneState.sceneIndex = movieCount;
    }

    public String getBookTel() {
        return sceneState.endPanoId;
    }

    public void setBookTel(String bookTel) {
        sceneState.endPanoId = bookTel;
    }

    public String getBookWeb() {
        return sceneState.endTitle;
    }

    public void setBookWeb(String bookWeb) {
        sceneState.endTitle = bookWeb;
    }

    public String getSwitchId() {
        return sceneState.panoId;
    }

    public void setSwitchId(String id) {
        sceneState.panoId = id;
    }

    @Override
    public boolean switchScene(String id) {
        // Records the id in panoId before calling the engine, so getSwitchId returns it even when
        // the id is empty and no switch is sent.
        sceneState.panoId = id;
        return super.switchScene(id);
    }

    public String getFromSource() {
        return sceneState.poiUid;
    }

    public void setFromSource(String type) {
        sceneState.poiUid = type;
    }

}
