/*
 * Runs POI searches for a page. handle reads query, region, radius, centre and page from
 * data.searchParam and wraps the request in a CachedCallback that replies through MessageBridge.
 * createResult then searches around the centre when isUserLocation is set, or in the current city
 * otherwise, both through PlatformMessageHandler. centerRank and lastRadius are static, so each
 * handled request overwrites them for every instance.
 */
package com.baidu.components.platform.message.command;

import com.baidu.components.platform.manager.ComponentConstants;
import com.baidu.components.platform.message.MessageBridge;
import com.baidu.components.platform.message.api.EngineApi;
import com.baidu.components.platform.message.api.EngineApi.CachedCallback;
import com.baidu.components.platform.message.api.EngineApi.ErrorCode;
import com.baidu.components.platform.message.api.PlatformMessageHandler;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.location.LocationManager2.LocationInfo;
import com.baidu.mapframework.location.LocationListener2;
import com.baidu.platform.comapi.geo.GeoPoint;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PoiSearchCommand extends CommandBase implements ComponentConstants {

    private String query;

    private String location;

    private String region;

    private int pageNum;

    private int radius;
    
    private GeoPoint center;

    private boolean isUserLocation;

    private String bounds;

    private String jsonText;

    /**
     * Set from center_rank on each handled request, with a default of 2; only the value 3 makes
     * searchNearCenter add a distance parameter.
     */
    public static int centerRank = 2;

    /** Centre of the latest nearby search reply (PlatformMessageHandler sets it); detail maps centre on it. */
    public static int lastCenterX, lastCenterY;

    public PoiSearchCommand() {
    }

    public PoiSearchCommand(String query, String region, String location, int radius,
            String bounds, String centerRank, CachedCallback callback) {
        // Neither constructor sets isUserLocation. Unless handle assigns it later, commands built
        // this way search in the current city whenever location is available.
        this.query = query;
        QueryHolder.setQueryKey(query);
        this.region = region;
        this.location = location;
        this.radius = radius;
        this.bounds = bounds;
        this.callback = callback;
    }

    public PoiSearchCommand(String query, String region, int pageNum,
        CachedCallback callback) {
        this.query = query;
        QueryHolder.setQueryKey(query);
        this.region = region;
        this.pageNum = pageNum;
        this.callback = callback;
    }

    @Override
    public CommandResult createResult() {
        if (!LocationManager2.getInstance().isLocationAvailable()) {
            // On the handle path the callback's onMessageWithCallback is empty, so an unavailable
            // location sends no reply to the page.
            callback.onMessageWithCallback("暂时无法获取您的位置", ErrorCode.NetError);
            return super.createResult();
        }

        if (isUserLocation) {
            return searchNearCenter(center);
        }
        return searchInCurrentCity();
    }

    private CommandResult searchInCurrentCity() {
        PlatformMessageHandler.getInstance().startSearchWithFlag(query, region, pageNum,
                null, 0, callback);
        return super.createResult();
    }

    private CommandResult searchNearCenter(final GeoPoint center) {
        Map<String, Object> param = new HashMap<String, Object>();
        // For example, center_rank 3 with radius 1000 puts distance 1000 in param; any other rank
        // sends an empty map.
        if(centerRank == 3){
            param.put("distance", radius);
        }
        PlatformMessageHandler.getInstance().startSearch(query, center, radius, pageNum,
                param, callback);
        return super.createResult();
    }

    public static int sortType = 0;

    public static int sortOrder = 0;

    private EngineApi.CachedCallback callback;
    
    public static int lastRadius = 5000;

    @Override
    public void handle(final CommandRequest commandCreater) {
        try {
            // A JSONException here, such as a missing searchParam, is only printed. Fields read
            // before it keep their new values, the rest keep earlier ones, jsonText stays null if
            // the failure came before it was set, and the search still runs.
            JSONObject jsonObjectItem = commandCreater.getDataJson();
            jsonText = jsonObjectItem.toString();
            JSONObject paramsObj = jsonObjectItem.getJSONObject("searchParam");
            query = paramsObj.optString("query");
            location = paramsObj.optString("location");
            region = paramsObj.optString("region");
            radius = paramsObj.optInt("radius");
            // The old lastRadius is printed before the new radius replaces it.
            System.out.println("fe radius:" + radius + " lastRadius:" + lastRadius);
            lastRadius = radius;
            int center_x = paramsObj.optInt("center_x");
            int center_y = paramsObj.optInt("center_y");
            // A zero in either coordinate makes both come from the device location, truncated to
            // int, so a request with center_x 0 and center_y 200 ignores the 200.
            if(center_x == 0 || center_y == 0){
                 LocationInfo locData = LocationManager2.getInstance()
                         .getLocation((LocationListener2.CoordType) null);
                center_x = (int) locData.longitude;
                center_y = (int) locData.latitude;
           }
            // GeoPoint takes the y value first and the x value second here.
            center = new GeoPoint(center_y,center_x);
            pageNum = jsonObjectItem.optInt("pageNum");
            isUserLocation = paramsObj.optBoolean("isUserLocation", false);
            centerRank = paramsObj.optInt("center_rank",2);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        callback = new CachedCallback(jsonText) {
            @Override
            public void onMessage(String message) {
                // The parent onMessage runs before the reply is sent.
                super.onMessage(message);
                String resultJson = buildResponse(commandCreater.message, message);

                MessageBridge.getInstance().sendResult(resultJson,
                        commandCreater.handler, commandCreater.messageWhat);

            }

            @Override
            public void onMessageWithCallback(String message, ErrorCode errorCode) {

            }

            @Override
            public void onClose() {

            }
        };
        createResult();
    }

    public String toResultString(CommandResult result) {
        return "";
    }
}
