/*
 * Builds keyword searches centred on the device's current position and submits them to
 * SearchRequestManager. searchGasStations shows the low-fuel notification and then searches a
 * fixed keyword in a square box around the location. searchDestination runs either a city keyword
 * search limited to the map's current bounds (resType 1) or the same square nearby search with the
 * caller's keyword (resType 2). Longitude and latitude are read from LocationManager2 and cast to
 * int before they become the centre and the box corners.
 */
package com.baidu.test.ford.voice2;

import android.content.Context;
import android.util.Log;

import com.baidu.mapframework.common.mapview.MapStatusSource;
import com.baidu.mapframework.common.mapview.MapStatusSourceImpl;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.query.KeywordAreaSearchTask;
import com.baidu.mapframework.query.CityKeywordSearchTask;
import com.baidu.mapframework.query.SearchRequestManager;
import com.baidu.navi.util.NetworkUtil;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.test.ford.ViewController;
import com.baidu.test.ford.sync.NotificationType;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs map searches around the current position. Each entry point stops with a message when the
 * network or location is unavailable. Results go through SearchRequestManager, not a return value.
 */
public class GasStationSearch {
    private static final String TAG = "kpw";
    private Context context;
    private ViewController controller;
    
    private final boolean isSearching = false;
    
    public GasStationSearch(Context context, ViewController controller) {
        this.context = context;
        this.controller = controller;
    }
    
    public void searchGasStations() {                       
        // Stays at (0, 0) until both checks pass and the real position is filled in.
        Point center = new Point(0, 0);        
        if (!NetworkUtil.isNetworkConnected(context)) {
            controller.showMessage("网络暂时无法连接，请检查网络设置");            
            return;
        }        
        if (!LocationManager2.getInstance().isLocationAvailable()) {
            controller.showMessage("暂时无法获取您的位置");
            return;
        }
        // The low-fuel notice appears only when the network and location checks succeed, and it
        // comes before the search is sent.
        controller.showMessage(NotificationType.LOW_FUEL);
        // Longitude maps to x and latitude to y, and the int cast drops the fraction, so 116.8
        // becomes 116.
        center.x = (int) LocationManager2.getInstance().getLocation(null).longitude;
        center.y = (int) LocationManager2.getInstance().getLocation(null).latitude;

        MapBound mLocBound = new MapBound();
        int ax = (int) LocationManager2.getInstance().getLocation(null).longitude;
        int ay = (int) LocationManager2.getInstance().getLocation(null).latitude;
        // The box reaches 5000 units on each side of the truncated position. For example, ax =
        // 100000 gives x from 95000 to 105000.
        mLocBound.leftBottomPt = new Point(ax - 5000, ay - 5000);
        mLocBound.rightTopPt = new Point(ax + 5000, ay + 5000);                         
        
        Map<String, Object> mapParam = new HashMap<String, Object>();
        // Requests results sorted by distance through the extra parameter map.
        mapParam.put("pl_sort_type", "distance");
        KeywordAreaSearchTask areaSearchTask = new KeywordAreaSearchTask("加油站", mLocBound,center, mapParam);
        SearchRequestManager.getInstance().runAreaSearch(areaSearchTask);
    }
    
    /**
     * Only resType 1 and 2 send a search. Any other value still passes the checks and fills the
     * centre, but sends nothing.
     */
    public void searchDestination(int resType, String destination) {
        Point center = new Point(0, 0);                
        if (!NetworkUtil.isNetworkConnected(context)) {
            controller.showMessage("网络暂时无法连接，请检查网络设置");            
            return;
        }        
        if (!LocationManager2.getInstance().isLocationAvailable()) {
            controller.showMessage("暂时无法获取您的位置");
            return;
        }
        center.x = (int) LocationManager2.getInstance().getLocation(null).longitude;
        center.y = (int) LocationManager2.getInstance().getLocation(null).latitude;
        
        if (resType == 1) {
            // 区域内搜索
            MapStatusSource stateSource = MapStatusSourceImpl.getInstance();
            // The bounds and the roam city id come from the map's current status, so this search
            // follows what the map shows rather than the box around the device.
            MapBound bound = stateSource.getBound();
            int cityId = stateSource.getRoamCityId();
            Log.d(TAG, "destination = " + destination + ", mcityId = " + cityId + ", mapBound = " + bound + ", loc = " + center);
            // The city id is passed as a string, and null means no extra parameters.
            CityKeywordSearchTask cityKeywordSearchTask = new CityKeywordSearchTask(destination, String.valueOf(cityId),bound, center, null);                    
            SearchRequestManager.getInstance().runOneSearch(cityKeywordSearchTask);
        } else if (resType == 2) {
            // 周边搜索
            MapBound mLocBound = new MapBound();
            // Builds the same plus or minus 5000 box as searchGasStations, with the caller's
            // keyword instead of the fixed one.
            int ax = (int) LocationManager2.getInstance().getLocation(null).longitude;
            int ay = (int) LocationManager2.getInstance().getLocation(null).latitude;
            mLocBound.leftBottomPt = new Point(ax - 5000, ay - 5000);
            mLocBound.rightTopPt = new Point(ax + 5000, ay + 5000);
        
            Map<String, Object> mapParam1 = new HashMap<String, Object>();
            mapParam1.put("pl_sort_type", "distance");

            KeywordAreaSearchTask areaSearchTask = new KeywordAreaSearchTask(destination, mLocBound, center, mapParam1);
            SearchRequestManager.getInstance().runAreaSearch(areaSearchTask);
        }
    }    
}
