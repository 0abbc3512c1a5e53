/*
 * Helpers for the route result and input pages. They turn bus search choices and the car and
 * walking plans held by RouteStateManager into list rows (maps keyed by strings such as ItemImage
 * and ItemTitle), and they build titles and summaries. They also rewrite a RouteSearchParam's
 * start or end from a chosen station or from the device location. Car results are read from
 * transitResult for result type 8 and walking results from walkResult for type 9; launchTaxiPage
 * also reads rideResult for type 10. Location reads go to LocationManager2 and give (0,0) when no
 * fix is available, a value isValidPoint rejects because it needs both coordinates above zero.
 */
package com.baidu.baidumaps.route.util;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.route.manager.RouteStateManager;
import com.baidu.baidumaps.route.result.RouteResultController3;
import com.baidu.components.platform.manager.ComponentManager;
import com.baidu.mapframework.app.fpstack.PageCategory;
import com.baidu.mapframework.common.mapview.MapStatusSource;
import com.baidu.mapframework.common.mapview.MapStatusSourceImpl;
import com.baidu.mapframework.common.search.RouteSearchParam;
import com.baidu.mapframework.common.util.ColorUtil;
import com.baidu.mapframework.location.LocationListener2;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.parser.BusRouteInfo;
import com.baidu.platform.comapi.parser.RouteResult;
import com.baidu.platform.comapi.parser.RouteSummary;
import com.baidu.platform.comapi.statistics.StatisticsManager;

import java.util.ArrayList;
import java.util.HashMap;

public class RouteResultUtils {
    /**
     * Car strategy codes passed to getRouteTitle: only 0, -1, 1 and 2 add a suffix there, so -2,
     * -3 and -4 leave the bare car title.
     */
    public static final int STRATEGY_DEFAULT_NEG2 = -2;
    public static final int STRATEGY_AVOID_JAM    = -1;
    public static final int STRATEGY_LEAST_TIME   = 0;
    public static final int STRATEGY_DEFAULT_NEG3 = -3;
    public static final int STRATEGY_DEFAULT_NEG4 = -4;

    /**
     * Returns the current location as a Point with longitude in x and latitude in y, each
     * truncated to int by the cast; when no location is available the Point stays (0,0).
     */
    public static Point getMyLocationPoint() {
        Point loc = new Point(0, 0);
        if (LocationManager2.getInstance().isLocationAvailable()) {
            // The location is fetched separately for each coordinate, and both calls pass a null
            // coordinate type.
            loc.x = (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType)null).longitude;
            loc.y = (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType)null).latitude;
        }
        return loc;
    }

    /**
     * nodetype 0 selects startCities and any other value selects endCities. The title is cityName
     * followed by count in parentheses, e.g. city "A" with count 12 gives "A(12)". result
     * must be non-null.
     */
    public static ArrayList<HashMap<String, Object>> buildCityItems (int nodetype, BusRouteInfo result) {
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        ArrayList<BusRouteInfo.LineSegment> cityList;
        if (nodetype == 0) {
            cityList = result.startCities;
        } else {
            cityList = result.endCities;
        }

        // An empty city list yields an empty result, and ItemText is always empty for city rows.
        for (int i = 0; i < cityList.size(); i++) {
            HashMap<String, Object> map = new HashMap <String, Object> ();
            map.put("ItemImage", R.drawable.icon_favorite_select);
            map.put("ItemTitle", cityList.get(i).cityName
                    + String.format("(%d)", cityList.get(i).count));
            map.put("ItemText", "");
            map.put("BtnDefault", R.drawable.icon_favorite_select);
            listItem.add(map);
        }
        return listItem;
    }

    /**
     * Builds one row per endPoints entry. The title is the entry's name and the text is "地址:" plus
     * its address.
     */
    public static ArrayList<HashMap<String, Object>> buildEndNodeItems (BusRouteInfo result) {
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        // Rows follow endPoints order, and an empty endPoints gives an empty list.
        for (int i = 0; i < result.endPoints.size(); i++) {

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemImage", R.drawable.icon_favorite_select);
            map.put("ItemTitle", result.endPoints.get(i).name );
            map.put("ItemText", "地址:" + result.endPoints.get(i).address);
            map.put("BtnDefault", R.drawable.icon_favorite_select);
            listItem.add(map);
        }
        return listItem;
    }

    /**
     * Builds one row per startPoints entry, in the same shape as buildEndNodeItems.
     */
    public static ArrayList<HashMap<String, Object>> buildStartNodeItems (BusRouteInfo result) {
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < result.startPoints.size(); i++) {

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemImage", R.drawable.icon_favorite_select);
            map.put("ItemTitle", result.startPoints.get(i).name );
            map.put("ItemText", "地址:" + result.startPoints.get(i).address);
            map.put("BtnDefault", R.drawable.icon_favorite_select);
            listItem.add(map);
        }
        return listItem;
    }

    /**
     * Returns the map status source's roam city id; setStartToMyLocation and setEndToMyLocation
     * store this value as the node's index.
     */
    public static int getMapZoomLevel() {
        MapStatusSource mapInfoProvider = MapStatusSourceImpl.getInstance();
        return mapInfoProvider.getRoamCityId();
    }

    /**
     * Returns the map status level, with any fraction dropped by the int cast.
     */
    public static int getMapRotation() {
        MapStatusSource mapInfoProvider = MapStatusSourceImpl.getInstance();
        return (int)mapInfoProvider.getLevel();
    }

    /**
     * Returns the current map bound as reported by the map status source.
     */
    public static MapBound getMapBound () {
        MapStatusSource mapInfoProvider = MapStatusSourceImpl.getInstance();
        MapBound pBound = mapInfoProvider.getBound();
        return pBound;
    }

    /**
     * A point counts as valid only when both x and y are above zero, so null, (0,0) and any point
     * on or below either axis are rejected; e.g. (12, 0) is invalid.
     */
    public static boolean isValidPoint(Point point) {
        return point != null && point.x > 0 && point.y > 0;
    }

    /**
     * True only when at least one character is left after trim; null, an empty string and
     * whitespace-only strings give false.
     */
    public static boolean isNotBlank(String string) {
        return string != null && string.trim().length() > 0;
    }

    /**
     * Appends the car plan's steps to listItem, then puts a start row at index 0 and an end row at
     * the tail. The final order is therefore start, any rows already in the list, the steps, then
     * end. Only the first route's first leg is read, so the plan must hold at least one route with
     * one leg; a null transitResult leaves listItem untouched.
     */
    public static void fillCarRouteSteps(ArrayList<HashMap<String, Object>> listItem) {
        RouteResult routePlan = RouteStateManager.getInstance().transitResult;
        if (routePlan != null) {
            ArrayList<RouteResult.RouteItem> routes = routePlan.getRoutes();
            RouteResult.RouteItem route = routes.get(0);
            RouteResult.RouteItem.RouteLeg mleg = route.getLegs().get(0);
            ArrayList<RouteResult.RouteItem.RouteLeg.RouteStepInfo> steps = mleg.getSteps();
            for (int i = 0; i < steps.size(); i++) {
                RouteResult.RouteItem.RouteLeg.RouteStepInfo step = steps.get(i);
                HashMap<String, Object> item = new HashMap<String, Object>();
                // Turn codes 1 to 14 pick their own icon from turnIcons, while 0, 15 and above,
                // and negatives fall back to turnIcons[0]; e.g. turn 3 shows turnIcons[3] and turn
                // 20 shows turnIcons[0].
                if (step.turn < 15 && step.turn > 0) {
                    item.put("ItemImage", RouteResultController3.turnIcons[step.turn]);
                } else {
                    item.put("ItemImage", RouteResultController3.turnIcons[0]);
                }
                item.put("ItemInstrution", step.name);
                listItem.add(item);
            }
            HashMap<String, Object> start = new HashMap<String, Object>();
            start.put("ItemImage", R.drawable.nav_route_result_start_point);
            // The start and end rows show each node's uid as the instruction text.
            start.put("ItemInstrution", routePlan.getStartNode().uid);
            listItem.add(0, start);
            HashMap<String, Object> end = new HashMap<String, Object>();
            end.put("ItemImage", R.drawable.nav_route_result_end_point);
            end.put("ItemInstrution", routePlan.getEndNode().uid);
            listItem.add(end);
        }
    }

    /**
     * Walking counterpart of fillCarRouteSteps that reads walkResult, with the same first-route,
     * first-leg requirement and the same start, steps, end order. Every step gets the same node
     * icon because turn codes are not read.
     */
    public static void fillFootRouteSteps(ArrayList<HashMap<String, Object>> listItem) {
        RouteSummary routePlan = RouteStateManager.getInstance().walkResult;
        if (routePlan != null) {
            ArrayList<RouteSummary.RouteAlternative> routes = routePlan.getRoutes();
            RouteSummary.RouteAlternative route = routes.get(0);
            RouteSummary.RouteAlternative.RouteLegInfo mleg = route.getLegs().get(0);
            ArrayList<RouteSummary.RouteAlternative.RouteLegInfo.RouteStepDetail> steps = mleg.getSteps();
            for (int i = 0; i < steps.size(); i++) {
                RouteSummary.RouteAlternative.RouteLegInfo.RouteStepDetail step = steps.get(i);
                HashMap<String, Object> item = new HashMap<String, Object>();
                item.put("ItemImage", R.drawable.icon_nav_node);
                item.put("ItemInstrution", step.name);
                listItem.add(item);
            }
            HashMap<String, Object> start = new HashMap<String, Object>();
            start.put("ItemImage", R.drawable.nav_route_result_start_point);
            start.put("ItemInstrution", routePlan.getStartNode().uid);
            listItem.add(0, start);
            HashMap<String, Object> end  = new HashMap<String, Object>();
            end.put("ItemImage", R.drawable.nav_route_result_end_point);
            end.put("ItemInstrution", routePlan.getEndNode().uid);
            listItem.add(end);
        }
    }

    /**
     * Always returns a one-element list. The single map stays empty for result types other than 8
     * and 9, for a null plan, or for a null first leg. Types 8 and 9 fill the same keys from
     * transitResult and walkResult respectively, using only the first route's first leg.
     */
    public static ArrayList<HashMap<String, Object>> buildRouteGroupItems(int resultType,
                                                                         int carStrategy) {
        ArrayList<HashMap<String, Object>> mGroupListItems = new ArrayList<HashMap<String,Object>>();
        HashMap<String, Object> groupItem = new HashMap<String, Object>();
        // The title is computed before the switch, so for type 8 its strategy suffix depends on
        // the transitResult check inside getRouteTitle.
        String title = getRouteTitle(resultType, carStrategy);
        switch (resultType) {
            case 8: {
                RouteResult carRoutePlan = RouteStateManager.getInstance().transitResult;
                if (carRoutePlan != null) {
                    RouteResult.RouteItem.RouteLeg route = carRoutePlan.getRoutes().get(0).getLegs().get(0);
                    if (route != null) {
                        groupItem.put("ItemTitle", Html.fromHtml(title.toString()));
                        // ItemTime holds the formatted duration and distance joined by a slash
                        // after a fixed prefix.
                        groupItem.put("ItemTime", String.format("全程约%s/%s", ColorUtil.formatDuration(route.duration),
                                ColorUtil.formatDistance(route.distance)));
                        // Taxi fare text is added only when the first taxi detail exists and the
                        // leg distance is at most 100000; e.g. distance 85000 adds it and 120000
                        // does not. The checks run left to right and stop at the first null or
                        // empty step.
                        if (carRoutePlan.getTaxi() != null && carRoutePlan.getTaxi().getDetails() != null &&
                                carRoutePlan.getTaxi().getDetails().size() > 0 &&
                                carRoutePlan.getTaxi().getDetails().get(0) != null &&
                                route.distance <= 1000 * 100) {
                            groupItem.put("ItemTaxi", String.format("，打车%s元",
                                    carRoutePlan.getTaxi().getDetails().get(0).desc));
                        }
                        groupItem.put("ItemDistance", ColorUtil.formatDistance(route.distance));
                    }
                }
                break;
            }
            case 9: {
                RouteSummary footRoutePlan = RouteStateManager.getInstance().walkResult;
                if (footRoutePlan != null) {
                    RouteSummary.RouteAlternative.RouteLegInfo route = footRoutePlan.getRoutes().get(0).getLegs().get(0);
                    if (route != null) {
                        groupItem.put("ItemTitle", Html.fromHtml(title.toString()));
                        groupItem.put("ItemTime", String.format("全程约%s/%s", ColorUtil.formatDuration(route.duration),
                                ColorUtil.formatDistance(route.distance)));
                        // Applies the same fare rule as the car branch, reading the walking plan's
                        // taxi info.
                        if (footRoutePlan.getTaxi() != null && footRoutePlan.getTaxi().getDetails() != null &&
                                footRoutePlan.getTaxi().getDetails().size() > 0 &&
                                footRoutePlan.getTaxi().getDetails().get(0) != null &&
                                route.distance <= 1000 * 100) {
                            groupItem.put("ItemTaxi", String.format("，打车%s元",
                                    footRoutePlan.getTaxi().getDetails().get(0).desc));
                        }
                        groupItem.put("ItemDistance", ColorUtil.formatDistance(route.distance));
                    }
                }
                break;
            }
        }
        mGroupListItems.add(groupItem);
        return mGroupListItems;
    }

    /**
     * Type 8 gives the car title, with a strategy suffix only when transitResult is non-null and
     * carStrategy is 0, -1, 1 or 2. Type 9 gives the walking title regardless of carStrategy, and
     * any other type gives an empty string. E.g. (8, -3) with a car plan yields the bare car
     * title.
     */
    public static String getRouteTitle(int resultType, int carStrategy) {
        String title = "";
        switch (resultType) {
            case 8: {
                title = "驾车方案";
                RouteResult mCarRoutePlan = RouteStateManager.getInstance().transitResult;
                if (mCarRoutePlan != null) {
                    switch (carStrategy) {
                        case STRATEGY_LEAST_TIME:
                            title += "(最短时间)";
                            break;
                        case STRATEGY_AVOID_JAM:
                            title += "(躲避拥堵)";
                            break;
                        case 1:
                            title += "(最短路程)";
                            break;
                        case 2:
                            title += "(少走高速)";
                            break;
                    }
                }
                break;
            }
            case 9: {
                title = "步行方案";
                break;
            }
        }
        return title;
    }

    /**
     * The drawn route is cleared before the taxi page opens. The route param must be non-null.
     * The points are the plan's resolved start and end (planEnds). Point y is sent as latitude and
     * x as longitude. Result types 8, 9 and 10 each send their own statistic; other values send
     * none.
     */
    public static void launchTaxiPage(int resultType) {
        RouteMapController.getInstance().clearRoute();
        Bundle bundle = new Bundle();
        RouteSearchParam mRouteSearchParam = RouteStateManager.getInstance().getRouteParam();
        // The coordinates come from planEnds, while the display texts always come from the param's
        // own node names.
        Point[] ends = planEnds(resultType, mRouteSearchParam);
        // Each end is written only when the param has that node; a null node leaves its three keys
        // out of the bundle.
        if (mRouteSearchParam.startNode != null) {
            bundle.putDouble("taxi_from_where_loc_lat", ends[0].y);
            bundle.putDouble("taxi_from_where_loc_lng", ends[0].x);
            bundle.putString("taxi_from_where_text", mRouteSearchParam.startNode.startName);
        }
        if (mRouteSearchParam.endNode != null) {
            bundle.putDouble("taxi_go_where_loc_lat", ends[1].y);
            bundle.putDouble("taxi_go_where_loc_lng", ends[1].x);
            bundle.putString("taxi_go_where_text", mRouteSearchParam.endNode.startName);
        }
        ComponentManager.getInstance().launchCategory(PageCategory.TAXI, bundle);
        switch (resultType) {
            case 8: {
                StatisticsManager.getInstance().sendStatAction("taxi_card_clk");
                break;
            }
            case 9: {
                StatisticsManager.getInstance().sendStatAction("taxi_footd_clk");
                break;
            }
            case 10: {
                StatisticsManager.getInstance().sendStatAction("taxi_busd_clk");
                break;
            }
        }
    }

    /**
     * The start and end points of the shown plan of that result type (car 8, walking 9, bus 10) as
     * the route search resolved them; the route param's own points (which stay (0,0) for typed
     * ends) only when there is no such plan. Non-null nodes of the param must have a point.
     */
    private static Point[] planEnds(int resultType, RouteSearchParam param) {
        // Index 0 holds the start and index 1 the end, which is how launchTaxiPage reads them. A
        // result type other than 8, 9 or 10 always falls back to the param.
        RouteStateManager state = RouteStateManager.getInstance();
        if (resultType == 8 && state.transitResult != null) {
            return new Point[] {state.transitResult.getStartNode().point, state.transitResult.getEndNode().point};
        } else if (resultType == 9 && state.walkResult != null) {
            return new Point[] {state.walkResult.getStartNode().point, state.walkResult.getEndNode().point};
        } else if (resultType == 10 && state.rideResult != null) {
            return new Point[] {state.rideResult.origin.point, state.rideResult.destination.point};
        }
        // A null node yields a null entry, and launchTaxiPage skips that same null node, so the
        // entry is not read.
        return new Point[] {param.startNode == null ? null : param.startNode.point,
                param.endNode == null ? null : param.endNode.point};
    }

    /**
     * Packs an input request: a fixed handle_type, which end is being edited (inputType), the
     * typed text, and the whole param stored as a Parcelable.
     */
    public static Bundle buildInputBundle(int inputType, String currentInput,
                                           RouteSearchParam mRouteSearchParam) {
        Bundle bundle = new Bundle();
        bundle.putString("handle_type", "input_param");
        bundle.putInt("input_start_end", inputType);
        bundle.putString("search_key", currentInput);
        bundle.putParcelable("param", mRouteSearchParam);
        return bundle;
    }

    /**
     * Null when the param or its start node is null; otherwise the start node's startName, which
     * may itself be null.
     */
    public static String getStartText(RouteSearchParam mRouteSearchParam) {
        return mRouteSearchParam != null && mRouteSearchParam.startNode != null ? mRouteSearchParam.startNode.startName : null;
    }

    /**
     * Mirror of getStartText for the end node.
     */
    public static String getEndText(RouteSearchParam mRouteSearchParam) {
        return mRouteSearchParam != null && mRouteSearchParam.endNode != null ? mRouteSearchParam.endNode.startName : null;
    }

    /**
     * Null-aware comparison: two nulls are equal, one null against a string is not, and argument
     * order does not matter.
     */
    public static boolean isTextEqual(String myLocationStr, String string) {
        return TextUtils.equals(string, myLocationStr);
    }

    /**
     * Compares against the my-location string from resources, so context must be non-null.
     */
    public static boolean isMyLocationText(Context context, String string) {
        return TextUtils.equals(string, context.getString(R.string.nav_text_mylocation));
    }

    public static boolean isLocationEnabled() {
        return LocationManager2.getInstance().isLocationAvailable();
    }

    /**
     * Rewrites the param's start node in place to the device location and returns the same object,
     * so the param and startNode must be non-null. routeType 1 is the value the apply methods also
     * set for a point-based node. Without a fix the point becomes (0,0), which isValidPoint
     * rejects. startIndex takes the map's roam city id via getMapZoomLevel.
     */
    public static RouteSearchParam setStartToMyLocation(String myLocationStr,
                                                         RouteSearchParam mRouteSearchParam) {
        mRouteSearchParam.startNode.routeType = 1;
        if (LocationManager2.getInstance().isLocationAvailable()) {
            mRouteSearchParam.startNode.point = new Point(
                    (int)LocationManager2.getInstance().getLocation((LocationListener2.CoordType)null).longitude,
                    (int)LocationManager2.getInstance().getLocation((LocationListener2.CoordType)null).latitude);
        } else {
            mRouteSearchParam.startNode.point = new Point(
                    0, 0);
        }
        mRouteSearchParam.startNode.startName = myLocationStr;
        mRouteSearchParam.startIndex = getMapZoomLevel();
        return mRouteSearchParam;
    }

    /**
     * End-node mirror of setStartToMyLocation, writing endNode and endIndex.
     */
    public static RouteSearchParam setEndToMyLocation(String myLocationStr,
                                                       RouteSearchParam mRouteSearchParam) {
        mRouteSearchParam.endNode.routeType = 1;
        if (LocationManager2.getInstance().isLocationAvailable()) {
            mRouteSearchParam.endNode.point = new Point(
                    (int)LocationManager2.getInstance().getLocation((LocationListener2.CoordType)null).longitude,
                    (int)LocationManager2.getInstance().getLocation((LocationListener2.CoordType)null).latitude);
        } else {
            mRouteSearchParam.endNode.point = new Point(
                    0, 0);
        }
        mRouteSearchParam.endNode.startName = myLocationStr;
        mRouteSearchParam.endIndex = getMapZoomLevel();
        return mRouteSearchParam;
    }

    /**
     * Index i must be within startPoints, and the param and its startNode must be non-null. A
     * valid point wins over a name. When the station has both, the second block overwrites type 2
     * and the name keyword with type 1 and the user's input.
     */
    public static RouteSearchParam applyStartNode(RouteSearchParam mRouteSearchParam,
                                                   BusRouteInfo result, int i, String startinput) {
        BusRouteInfo.StationInfo startNode = result.startPoints.get(i);
        // Example: a station with name X and point (0,0) leaves the start as X with type 2. The
        // same station with point (5,7) ends up as point (5,7), type 1 and name startinput.
        if(startNode != null && !TextUtils.isEmpty(startNode.name)) {
            mRouteSearchParam.startNode.startName = startNode.name;
            mRouteSearchParam.startNode.routeType = 2;
        }
        if (startNode != null && isValidPoint(startNode.point)) {
            mRouteSearchParam.startNode.point = startNode.point;
            mRouteSearchParam.startNode.routeType = 1;
            mRouteSearchParam.startNode.startName = startinput;
        }
        // result.startCityCode is stored as startCityId, and only when it is positive.
        if (result.startCityCode > 0) {
            mRouteSearchParam.startIndex = result.startCityCode;
        }
        return mRouteSearchParam;
    }

    /**
     * Same as applyStartNode but reads endPoints. A null param or result returns null. endCityId
     * is taken from result.endCityCode when it is positive.
     */
    public static RouteSearchParam applyEndNode(RouteSearchParam mRouteSearchParam,
                                                 BusRouteInfo result, int i, String endinput) {
        // A non-null param with a null endNode skips the node update but still applies endCityCode
        // to endIndex.
        if (mRouteSearchParam != null && result != null) {
            // get(i) runs before the endNode check, so i must be within endPoints even when
            // endNode is null.
            BusRouteInfo.StationInfo endNode = result.endPoints.get(i);
            if (mRouteSearchParam.endNode != null) {
                if (endNode != null && !TextUtils.isEmpty(endNode.name)) {
                    mRouteSearchParam.endNode.startName = endNode.name;
                    mRouteSearchParam.endNode.routeType = 2;
                }
                if (endNode != null && isValidPoint(endNode.point)) {
                    mRouteSearchParam.endNode.point = endNode.point;
                    mRouteSearchParam.endNode.routeType = 1;
                    mRouteSearchParam.endNode.startName = endinput;
                }
            }

            if (result.endCityCode > 0) {
                mRouteSearchParam.endIndex = result.endCityCode;
            }
        } else {
            mRouteSearchParam = null;
        }
        return mRouteSearchParam;
    }

    /**
     * Uses the first startPoints entry, which must exist. A null param or result returns null. A
     * valid point overrides the name, as in applyStartNode.
     */
    public static RouteSearchParam applyStartFromResult(RouteSearchParam mRouteSearchParam,
                                                         BusRouteInfo result, String startInput) {
        // A null startNode returns the param unchanged. Unlike applyStartNode, startIndex is not
        // updated, and the first station must be non-null.
        if (mRouteSearchParam != null && result != null) {
            if (mRouteSearchParam.startNode != null) {
                if (!TextUtils.isEmpty(result.startPoints.get(0).name)) {
                    mRouteSearchParam.startNode.startName = result.startPoints.get(0).name;
                    mRouteSearchParam.startNode.routeType = 2;
                }
                if (isValidPoint(result.startPoints.get(0).point)) {
                    mRouteSearchParam.startNode.point = result.startPoints.get(0).point;
                    mRouteSearchParam.startNode.routeType = 1;
                    mRouteSearchParam.startNode.startName = startInput;
                }
            }
        } else {
            mRouteSearchParam = null;
        }
        return mRouteSearchParam;
    }
    
    /**
     * Has no null checks, so the param, endNode and result must be non-null and endPoints
     * non-empty. A valid point overrides the name.
     */
    public static RouteSearchParam applyEndFromResult(RouteSearchParam mRouteSearchParam,
                                                       BusRouteInfo result, String endInput) {
        // endIndex is left as it was; only the end node's name, point and routeType change.
        if (!TextUtils.isEmpty(result.endPoints.get(0).name)) {
            mRouteSearchParam.endNode.startName = result.endPoints.get(0).name;
            mRouteSearchParam.endNode.routeType = 2;
        }
        if (isValidPoint(result.endPoints.get(0).point)) {
            mRouteSearchParam.endNode.point = result.endPoints.get(0).point;
            mRouteSearchParam.endNode.routeType = 1;
            mRouteSearchParam.endNode.startName = endInput;
        }
        return mRouteSearchParam;
    }
}
