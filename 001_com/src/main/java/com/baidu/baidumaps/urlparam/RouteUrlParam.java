/*
 * Turns a route request's URL arguments into a RouteSearchParam. Origin and destination each fill
 * a node, and the mode string becomes an integer. The region fields are filled in order: origin
 * and destination regions fall back to the general region, which in turn falls back to the last
 * located city id. adjustRegions runs last, once all three region fields are set.
 */
package com.baidu.baidumaps.urlparam;

import android.text.TextUtils;

import com.baidu.baidumaps.urihandler.openapi.UrlParamUtils;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.common.search.PlaceNode;
import com.baidu.mapframework.common.search.RouteSearchParam;

public class RouteUrlParam extends UrlParamBase {

    /**
     * Both values are negative, so they differ from the 0, 1 and 2 that parseMode returns for
     * driving, transit and walking.
     */
    public static final int MODE_NAVIGATION = -1;
    public static final int MODE_UNKNOWN = -2;

    private RouteSearchParam searchParam;
    private int mode;

    public RouteUrlParam(String arg) {
        super(arg);
        searchParam = new RouteSearchParam();

        fillNode(searchParam.startNode, params.get("origin"), "起点");
        fillNode(searchParam.endNode, params.get("destination"), "终点");
        mode = parseMode(params.get("mode"));
        // The route flags take the base class's zoom, which is 15 when no zoom parameter is given.
        searchParam.routeFlags = zoom;
        searchParam.extraJson = UrlParamUtils.defaultIfEmpty(
                UrlParamUtils.urlEncode(params.get("region")),
                String.valueOf(AppPrefs.getInstance().getLastLocCityId()));
        searchParam.planParam = UrlParamUtils.defaultIfEmpty(
                UrlParamUtils.urlEncode(params.get("origin_region")),
                searchParam.extraJson);
        searchParam.preferenceJson = UrlParamUtils.defaultIfEmpty(
                UrlParamUtils.urlEncode(params.get("destination_region")),
                searchParam.extraJson);

        adjustRegions();
    }

    /**
     * When the argument parses to a valid point, the node gets that point and a name that defaults
     * to defaultName. Otherwise the whole raw argument, possibly null, becomes the node's name.
     */
    private void fillNode(PlaceNode node, String arg, String defaultName) {
        UrlParamUtils.CompositePoint point = UrlParamUtils.parseCompositePoint(arg, coordType,
                "latlng", "name");

        if (UrlParamUtils.isValidPoint(point.point)) {
            node.startName = UrlParamUtils.defaultIfEmpty(point.name, defaultName);
            node.point = point.point;
            // 1: node given by coordinates
            node.routeType = 1;
        } else {
            node.startName = arg;
            // 2: node given by keyword
            node.routeType = 2;
        }
    }

    /**
     * For example, mode=walking gives 2, mode=navigation gives MODE_NAVIGATION, and a missing or
     * unlisted mode gives MODE_UNKNOWN.
     */
    private int parseMode(String mode) {
        return "transit".equals(mode) ? 1
                : "driving".equals(mode) ? 0
                        : "navigation".equals(mode) ? MODE_NAVIGATION
                                : "walking".equals(mode) ? 2
                                        : MODE_UNKNOWN;
    }

    /**
     * extraJson takes preferenceJson whenever it is non-empty or equals planParam; for example,
     * region=A with destination_region=B leaves planParam as A and sets extraJson to B.
     */
    private void adjustRegions() {
        if (TextUtils.equals(searchParam.planParam, searchParam.preferenceJson)
                || !TextUtils.isEmpty(searchParam.preferenceJson)) {
            searchParam.extraJson = searchParam.preferenceJson;
        }
    }

    public RouteSearchParam getSearchParam() {
        return searchParam;
    }

    public int getMode() {
        return mode;
    }
}
