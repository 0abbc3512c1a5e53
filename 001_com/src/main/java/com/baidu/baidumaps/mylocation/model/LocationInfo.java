/*
 * Holds the current position and the search result around it, and derives display text and a
 * favourite entry from that result. x, y and imageUrl are filled in by the caller, while result
 * comes from a cached search. getPoiList, getNearbyDescription, getFavourite and resolveAddress
 * build their value on first use and keep it, so they are not rebuilt when result is later
 * replaced; getLocationDescription is rebuilt on each call.
 */
package com.baidu.baidumaps.mylocation.model;

import com.baidu.baidumaps.ugc.favourite.FavPoiInfo;
import com.baidu.baidumaps.ugc.favourite.FavPoiJsonCodec;
import com.baidu.platform.comapi.fav.FavPoiManager;
import com.baidu.platform.comapi.fav.FavoritePoi;
import com.baidu.platform.comapi.parser.RouteSegment;
import com.baidu.platform.comapi.parser.RouteSegment.StopInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 位置信息模型 (imageURL, x, y, status, address)
 */
public class LocationInfo {

    /**
     * 横坐标和纵坐标
     */
    public int x = 0, y = 0;
    /**
     * 用户头像
     */
    public String imageUrl;
    /**
     * 公交站点的字符串描述
     */
    private String nearbyDescription = "";
    /**
     * 位置周边结果列表
     */
    public RouteSegment result;
    /**
     * 城市名称
     */
    public String cityName;

    public int status = 0;
    /**
     * 搜索范围
     */
    public long searchRadius;

    public String address;

    /**
     * 收藏
     */
    private FavoritePoi favourite;

    private ArrayList<HashMap<String, Object>> poiList;

    /**
     * @return the x
     */
    public int getX() {
        return this.x;
    }

    /**
     * @return the y
     */
    public int getY() {
        return this.y;
    }

    /**
     * @return the result
     */
    public RouteSegment getResult() {
        return result;
    }

    /**
     * 获取库中保存的站点信息
     */
    public ArrayList<HashMap<String, Object>> getPoiList() {
        // A null result gives a fresh empty list that is not kept, so a later call can still build
        // the list.
        if (this.result == null) {
            return new ArrayList<HashMap<String, Object>>();
        }
        if (poiList == null) {
            // The list is stored before stops is checked, so when stops is null later calls return
            // this empty cached list rather than retrying.
            poiList = new ArrayList<HashMap<String, Object>>();
            ArrayList<StopInfo> stops = result.getStops();
            if (stops == null) {
                return new ArrayList<HashMap<String, Object>>();
            }
            for (int j = 0; j < stops.size(); j++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                // Each stop becomes a one-entry map under the key "BtnTelDetail"; two stops give
                // two maps.
                map.put("BtnTelDetail", stops.get(j).name);
                poiList.add(map);
            }
        }
        return poiList;

    }

    /**
     * 获取定位地址
     */
    public String getLocationDescription() {
        if (this.result == null) {
            return "";
        } else {
            return String.format("我在这里：%s", this.result.name);
        }
    }

    /**
     * 显示位置的附近街道名称，多条以逗号分隔
     */
    public String getNearbyDescription() {
        if (this.result == null) {
            return "";
        }
        // 取缓存
        if (!"".equals(this.nearbyDescription)) {
            return this.nearbyDescription;
        }
        // 获取数据
        ArrayList<StopInfo> list = this.result.getStops();
        if (list == null) {
            return "";
        }
        StringBuffer buffer = null;
        if (list != null && list.size() > 0) {
            buffer = new StringBuffer(128);
            buffer.append("附近有");
            // Stops " A " and "B" give "附近有A,B": each name is trimmed and followed by a comma, and
            // the final comma is removed below.
            for (StopInfo bean : list) {
                buffer.append(bean.name.trim());
                buffer.append(',');
            }
            if (',' == buffer.charAt(buffer.length() - 1)) {
                buffer = buffer.deleteCharAt(buffer.length() - 1);
            }
            this.nearbyDescription = buffer.toString();
        }
        return this.nearbyDescription;
    }

    /**
     * 从查询结果生成我的收藏对象
     */
    public FavoritePoi getFavourite() {
        // Built once from result and then cached. Source type 3 and poi type 0 are fixed values.
        if (this.favourite != null) {
            return this.favourite;
        }
        if (result == null) {
            return null;
        }
        // Name and title both come from result.name; routeInfo must be non-null for the city code.
        FavPoiInfo poi = new FavPoiInfo();
        poi.poiName = result.name;
        poi.poiStyle = 3;
        poi.poiType = 0;
        poi.geoPoint = result.getPoint();
        poi.title = result.name;
        poi.cityId = result.routeInfo.cityCode;
        this.favourite = FavPoiJsonCodec.toSyncPoi(poi);
        return this.favourite;
    }

    public String resolveAddress() {
        // A stored address is returned even when result is null; otherwise the favourite store is
        // asked for the key of a matching saved place, which may be null.
        if (this.address != null) {
            return this.address;
        }
        if (getFavourite() == null) {
            return null;
        }
        this.address = FavPoiManager.getInstance().findSamePoiKey(
                getFavourite());
        return this.address;
    }
}
