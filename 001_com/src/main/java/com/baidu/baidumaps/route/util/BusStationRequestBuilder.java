/*
 * Builds the URL and POST body for a bus line and station request. buildRequest takes the URL from
 * ListScrollHelper and builds the body from the line and station names plus a location string. It
 * then appends the city id and the URI-encoded first city name, and returns the pair as {url,
 * body}.
 */
package com.baidu.baidumaps.route.util;

import android.net.Uri;

import com.baidu.baidumaps.common.util.ListScrollHelper;
import com.baidu.mapframework.location.LocationListener2;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.util.DeviceInfo;

public class BusStationRequestBuilder {
    private BusStationRequestBuilder() {
    }

    public static BusStationRequestBuilder getInstance() {
        return InstanceHolder.instance;
    }

    public String[] buildRequest(String[] currentCityName, int currentCityId, String[] lineNames, String[] stationNames) {
        // Null name arrays give null instead of a pair, so callers must check before reading it.
        if (lineNames == null || stationNames == null) {
            return null;
        }
        String url;
        StringBuilder strPost = new StringBuilder();
        url = ListScrollHelper.buildUrl(0, currentCityName);
        String strCoordinates;
        Point curGeoPoint;
        if (LocationManager2.getInstance().isLocationAvailable()) {
            LocationManager2.LocationInfo locationInfo = LocationManager2.getInstance()
                    .getLocation((LocationListener2.CoordType) null);
            // The coordinates are cast to int, dropping fractions, before they become the location
            // string. Without a location, a string built from false and null is used.
            curGeoPoint = new Point((int) locationInfo.longitude, (int) locationInfo.latitude);
            strCoordinates = DeviceInfo.getInstance().getLocationString(true, curGeoPoint);
        } else {
            strCoordinates = DeviceInfo.getInstance().getLocationString(false,null);
        }
        strPost.append(ListScrollHelper.buildPostData(lineNames, stationNames, strCoordinates));
        strPost.append("&citycode=").append(currentCityId);
        // currentCityName must have at least one element, and only the first is encoded into the
        // body.
        strPost.append("&city=").append(Uri.encode(currentCityName[0]));
        return new String[]{url, strPost.toString()};
    }

    /**
     * Wrap the singleton instance of BusStationRequestBuilder in the inner
     * class. This guarantees that the instance won't be constructed until the
     * getInstance() method is called. And you don't need to consider
     * synchronized problems for creation.
     */
    private static class InstanceHolder {
        private static final BusStationRequestBuilder instance = new BusStationRequestBuilder();
    }
}
