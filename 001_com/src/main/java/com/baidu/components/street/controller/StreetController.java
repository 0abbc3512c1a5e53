/*
 * Street-view controller that turns a launch Bundle into StreetState fields, then uses them to
 * start the panorama, move the map, and build bundles and query strings for other pages.
 * restoreFromBundle must run before resumeWithSource, because resumeWithSource branches on the
 * source stored in description. loadMapStatus and saveMapStatus copy the same six values between
 * the map status and the state, in opposite directions. buildIndoorArgs produces the bundle that
 * IndoorController.restoreFromBundle reads, and buildRouteBundle fills a route search from the
 * device location and the current scene. switchScene is overridden so the last requested id is
 * kept in customUrl.
 */
package com.baidu.components.street.controller;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.BaiduMap.fute.R;
import com.baidu.mapframework.common.mapview.MapStatusSourceImpl;
import com.baidu.mapframework.common.mapview.MapViewManager;
import com.baidu.mapframework.common.search.RouteSearchParam;
import com.baidu.mapframework.common.util.AccountUtils;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.location.LocationListener2;
import com.baidu.platform.comapi.dataengine.MapEngineManager;
import com.baidu.platform.comapi.map.MapStatus;
import com.baidu.platform.comapi.util.DeviceInfo;
import com.baidu.sapi2.BDAccountManager;

public class StreetController extends BaseController {

    /**
     * 从传入参数恢复状态
     */
    public void restoreFromBundle(Bundle args) {
        // A null bundle returns before reset, so the previous state stays.
        if (args == null) {
            return;
        }
        // Resets the shared state before reading, so a field the chosen branch does not read holds
        // whatever reset leaves rather than a value from an earlier launch.
        sceneState.reset();
        sceneState.description = args.getString("com.baidu.BaiduMap.StreetScape.FROM_SOURCE");
        // For the POI source, leftIndex and rightIndex later become the route end point in
        // buildRouteBundle, and the last four values pass on through buildIndoorArgs.
        if ("com.baidu.BaiduMap.StreetScape.POI".equals(sceneState.description)) {
            sceneState.panoName = args.getString("com.baidu.BaiduMap.StreetScape.UID");
            sceneState.tag = args.getString("com.baidu.BaiduMap.StreetScape.POI_NAME");
            sceneState.leftIndex = args.getInt("com.baidu.BaiduMap.StreetScape.POIX");
            sceneState.rightIndex = args.getInt("com.baidu.BaiduMap.StreetScape.POIY");
            sceneState.hasCustomMap = args.getBoolean("com.baidu.BaiduMap.StreetScape.POI_INDOOR_AVAI");
            sceneState.startTitle = args.getString("com.baidu.BaiduMap.StreetScape.POI_BOOK_TYPE");
            sceneState.sceneIndex = args.getInt("com.baidu.BaiduMap.StreetScape.POI_MOVIE_COUNT");
            sceneState.endPanoId = args.getString("com.baidu.BaiduMap.StreetScape.POI_BOOK_TEL");
            sceneState.endTitle = args.getString("com.baidu.BaiduMap.StreetScape.POI_BOOK_WEB");
        } else if ("com.baidu.BaiduMap.StreetScape.MAP".equals(sceneState.description)) {
            sceneState.posX = args.getInt("com.baidu.BaiduMap.StreetScape.LOCX");
            sceneState.posY = args.getInt("com.baidu.BaiduMap.StreetScape.LOCY");
            sceneState.posZ = args.getInt("com.baidu.BaiduMap.StreetScape.LOCZ");
            sceneState.theme = args.getString("com.baidu.BaiduMap.StreetScape.MODE");
            // MOVEDIR and pitch arrive as doubles and the cast truncates toward zero; for example,
            // 45.9 becomes 45 and -1.5 becomes -1.
            sceneState.tileLevel = (int) args.getDouble("com.baidu.BaiduMap.StreetScape.MOVEDIR");
            sceneState.tileIndex = (int) args.getDouble("pitch");
            sceneState.customUrl = args.getString("panoid");
        } else if ("com.baidu.BaiduMap.StreetScape.USERCENTER".equals(sceneState.description)
                || "com.baidu.BaiduMap.StreetScape.GEO".equals(sceneState.description)) {
            // These sources take the panorama id from SID rather than panoid and read no z value.
            sceneState.posX = args.getInt("com.baidu.BaiduMap.StreetScape.LOCX");
            sceneState.posY = args.getInt("com.baidu.BaiduMap.StreetScape.LOCY");
            sceneState.customUrl = args.getString("com.baidu.BaiduMap.StreetScape.SID");
            sceneState.theme = args.getString("com.baidu.BaiduMap.StreetScape.MODE");
            sceneState.tileLevel = (int) args.getDouble("com.baidu.BaiduMap.StreetScape.MOVEDIR");
            sceneState.tileIndex = (int) args.getDouble("pitch");
        } else if ("com.baidu.BaiduMap.StreetScape.SHARE".equals(sceneState.description)) {
            sceneState.customUrl = args.getString("panoid");
            try {
                // Share links carry heading and pitch as strings; a missing (null) or non-integer
                // value such as "12.5" throws NumberFormatException and falls back to 0, while
                // "90" gives 90.
                sceneState.tileLevel = Integer.valueOf(args.getString("heading"));
            } catch (NumberFormatException e) {
                sceneState.tileLevel = 0;
            }
            try {
                sceneState.tileIndex = Integer.valueOf(args.getString("pitch"));
            } catch (NumberFormatException e) {
                sceneState.tileIndex = 0;
            }
        }
    }

    /**
     * For the share, user-centre and geo sources, returns the engine's switch result. The POI
     * source returns the switch or request result. The map source moves the map and requests the
     * panorama but returns false, and an unknown source does nothing and returns false.
     */
    public boolean resumeWithSource(boolean hasCache) {
        boolean sourceResume = false;
        if ("com.baidu.BaiduMap.StreetScape.SHARE".equals(sceneState.description)
                || "com.baidu.BaiduMap.StreetScape.USERCENTER".equals(sceneState.description)
                || "com.baidu.BaiduMap.StreetScape.GEO".equals(sceneState.description)) {
            return switchScene(sceneState.customUrl);
        } else if ("com.baidu.BaiduMap.StreetScape.POI".equals(sceneState.description)) {
            // With cached data, the stored panorama id is switched to directly; without it, the
            // POI uid is requested with type street.
            if (hasCache) {
                return switchScene(sceneState.customUrl);
            }
            return requestByIdAndType(sceneState.panoName, "street");
        } else if ("com.baidu.BaiduMap.StreetScape.MAP".equals(sceneState.description)) {
            // Writes the panorama id, centre and heading into the map status before requesting the
            // panorama; the request's result is not used.
            MapStatus status = mapController.getMapStatus();
            status.panoId = sceneState.customUrl;
            status.centerPtX = (int) sceneState.posX;
            status.centerPtY = (int) sceneState.posY;
            status.centerZ = (int) sceneState.posZ;
            status.rotation = sceneState.tileLevel;
            mapController.setMapStatus(status);
            requestPanorama(sceneState.customUrl);
            sourceResume = false;
        }
        return sourceResume;
    }

    /**
     * 视角状态读取函数
     */
    public void loadMapStatus() {
        MapStatus status = mapController.getMapStatus();
        // tileIndex holds overlooking and tileLevel holds rotation, matching the pitch and MOVEDIR
        // or heading values read in restoreFromBundle.
        sceneState.tileIndex = status.overlooking;
        sceneState.tileLevel = status.rotation;
        sceneState.posX = status.centerPtX;
        sceneState.posY = status.centerPtY;
        sceneState.posZ = status.centerZ;
        sceneState.customUrl = status.panoId;
    }

    public void saveMapStatus() {
        MapStatus status = mapController.getMapStatus();
        status.overlooking = sceneState.tileIndex;
        status.rotation = sceneState.tileLevel;
        status.centerPtX = (int) sceneState.posX;
        status.centerPtY = (int) sceneState.posY;
        status.centerZ = (int) sceneState.posZ;
        status.panoId = sceneState.customUrl;
        mapController.setMapStatus(status);
    }

    /**
     * The keys and the streetscape source value match those IndoorController.restoreFromBundle
     * reads, so a field added here must also be read there.
     */
    public Bundle buildIndoorArgs() {
        Bundle outState = new Bundle();
        outState.putString("com.baidu.BaiduMap.StreetScape.INDOORID", sceneState.startPanoId);
        outState.putString("com.baidu.BaiduMap.StreetScape.FROM_SOURCE", "com.baidu.BaiduMap.StreetScape.STREETSCAPE");
        outState.putString("com.baidu.BaiduMap.StreetScape.POI_BOOK_TYPE", sceneState.startTitle);
        outState.putInt("com.baidu.BaiduMap.StreetScape.POI_MOVIE_COUNT", sceneState.sceneIndex);
        outState.putString("com.baidu.BaiduMap.StreetScape.POI_BOOK_TEL", sceneState.endPanoId);
        outState.putString("com.baidu.BaiduMap.StreetScape.POI_BOOK_WEB", sceneState.endTitle);
        return outState;
    }

    /**
     * Search type 3 and entry type 12 are fixed. The start node is named from a string resource
     * and gets device coordinates only when a location is available. With a null poiName, the end
     * is the geoInfo address at the map centre; otherwise it is the named POI with the uid and
     * point stored by restoreFromBundle.
     */
    public Bundle buildRouteBundle(Context context, String poiName) {
        Bundle bundle = new Bundle();
        RouteSearchParam param = new RouteSearchParam();
        param.searchType = 3;
        param.entryType = 12;
        //起点为我的位置
        param.startNode.routeType = 1;
        param.startNode.startName = context.getResources().getString(R.string.nav_text_mylocation);
        if (LocationManager2.getInstance().isLocationAvailable()) {
            // Longitude goes to x and latitude to y, each truncated by the int cast; getLocation
            // is called once per coordinate.
            param.startNode.point.x = (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).longitude;
            param.startNode.point.y = (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude;
        }

        param.endNode.routeType = 2;
        String strTag = sceneState.geoInfo.address;

        // The route's mode field receives the roaming city id.
        param.mode = MapStatusSourceImpl.getInstance().getRoamCityId();

        if (poiName == null) {
            param.endNode.startName = strTag;
            param.endNode.routeType = 1;
            param.endNode.point.x = (int) MapViewManager.getInstance().getMapView().getMapStatus().centerPtX;
            param.endNode.point.y = (int) MapViewManager.getInstance().getMapView().getMapStatus().centerPtY;
        } else {
            param.endNode.startName = poiName;
            param.endNode.routeType = 1;
            param.endNode.uid = sceneState.panoName;
            param.endNode.point.x = sceneState.leftIndex;
            param.endNode.point.y = sceneState.rightIndex;
        }

        bundle.putParcelable("param", param);
        return bundle;
    }

    /**
     * Builds a string that starts with "?" and carries device fields, the engine info as street
     * id, and the map's overlooking and rotation. The values are concatenated as they are.
     */
    public String buildQueryString() {
        MapStatus status = MapViewManager.getInstance().getMapView().getMapStatus();
        String queryInfo = "?mobile_model=" + DeviceInfo.getInstance().getMbModel()
                + "&mobile_os_version=" + DeviceInfo.getInstance().getOsVersion()
                + "&mobile_app_version=" + DeviceInfo.getInstance().getSoftVersion()
                + "&cuid=" + DeviceInfo.getInstance().getCuid()
                + "&extend_street_id=" + MapEngineManager.getInstance().getEngineInfo()
                + "&extend_street_pitch=" + status.overlooking
                + "&extend_street_roll=" + status.rotation
                + "&bduss=";
        // When logged out, the string ends in "bduss=" with an empty value.
        if (BDAccountManager.getInstance().isLogin()) {
            queryInfo += AccountUtils.cachedBduss;
        }
        return queryInfo;
    }

    /**
     * Querying with a null id sends an empty bundle; customUrl then takes the engine info, the
     * same value buildQueryString sends as the street id.
     */
    public void resetToCurrent() {
        loadIndoorById(null);
        sceneState.customUrl = MapEngineManager.getInstance().getEngineInfo();
    }

    @Override
    public boolean switchScene(String id) {
        // Remembers the id in customUrl before calling the engine, even when the id is empty and
        // no switch is sent.
        sceneState.customUrl = id;
        return super.switchScene(id);
    }

    public boolean isIndoorAvailable() {
        return sceneState.hasCustomMap;
    }

    public void setIndoorAvailable(boolean available) {
        sceneState.hasCustomMap = available;
    }

    public String getPoiName() {
        return sceneState.tag;
    }

    public void setPoiName(String name) {
        sceneState.tag = name;
    }

    /**
     * Passes detailUrl to selectPoi without checking it, unlike reloadPoi.
     */
    public void requestPoiDetail(String detailUrl) {
        MapEngineManager.getInstance().selectPoi(detailUrl);
    }

    public void reloadPoi() {
        // Sends no request while panoName is null or empty.
        if (!TextUtils.isEmpty(sceneState.panoName)) {
            requestPoiDetail(sceneState.panoName);
        }
    }

}
