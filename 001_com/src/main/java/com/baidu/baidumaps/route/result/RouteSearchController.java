/*
 * Holds one RouteSearchParam for a route search page and runs searches and result handling through
 * the RouteStateManager singleton. The constructor creates the parameter and event holder and
 * subscribes the controller to the manager. update then receives each result notification, fetches
 * the JSON string from SearchResultFacade and passes it to handleRouteResult. That method parses
 * the string into the manager and either posts an EventBus event or notifies RouteSearchScheduler.
 * restoreState copies saved parameters in from a Bundle, and the intent and bundle builders carry
 * the same parameter back out. unregisterListener undoes the subscription and clears some shared
 * manager fields.
 */
package com.baidu.baidumaps.route.result;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.route.RouteBundleHolder;
import com.baidu.baidumaps.route.manager.RouteStateManager;
import com.baidu.baidumaps.route.util.RouteHistoryHelper;
import com.baidu.baidumaps.route.util.RouteMapController;
import com.baidu.baidumaps.route.util.RouteResultUtils;
import com.baidu.baidumaps.route.util.RouteSearchScheduler;
import com.baidu.mapframework.app.mvc.BaseController;
import com.baidu.mapframework.common.search.RouteSearchParam;
import com.baidu.mapframework.location.LocationListener2;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.mapframework.search.result.SearchResultHolder;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.parser.RouteResult;
import com.baidu.platform.comapi.parser.RouteSummary;
import com.baidu.platform.comjni.tools.GeoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import de.greenrobot.event.EventBus;

public class RouteSearchController extends BaseController {

    private RouteSearchParam searchParam = null;
    private int planIndex = -1;
    private int busIndex = -1;
    private int strategy = -1;
    boolean pending = false;
    private Thread workerThread = null;
    public static final int REQUEST_CODE = 1000;
    public boolean isFromRouteSearch = false;
    private RouteBundleHolder routeEvent = null;
    /**
     * Defaults to 8 and is overwritten by restoreState when the bundle has "result_type";
     * getMyLocationState only inspects the car plan while this is 8.
     */
    int resultType = 8;
    /**
     * Meant for a progress dialog: cancelling it first asks the manager to cancel the route
     * search, then dismisses the shared progress dialog.
     */
    public DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            RouteStateManager.getInstance().cancelRouteSearch();
            ProgressDialogHelper.dismissDialog();
        }
    };
    private static final int TIMEOUT_MS = 3 * 60 * 1000;

    /**
     * initParams runs before registration so searchParam already exists when the first manager
     * notification reaches handleRouteResult, which reads it.
     */
    public RouteSearchController() {
        initParams();
        registerListener();
    }

    public void registerObserver(Observer observer) {
        this.addObserver(observer);
    }

    /**
     * An existing searchParam is kept, but routeEvent is replaced on every call.
     */
    private void initParams() {
        if (searchParam == null) {
            searchParam = new RouteSearchParam();
        }
        routeEvent = new RouteBundleHolder();
    }

    public RouteSearchParam getSearchParam() {
        return searchParam;
    }

    public int getCarStrategy() {
        return searchParam.sortType;
    }

    public void setCarStrategy(int carStrategy) {
        searchParam.sortType = carStrategy;
    }

    /**
     * The extras map is replaced, not merged, with extParams, and the manager's boolean result is
     * returned unchanged.
     */
    public boolean startRouteSearch(HashMap<String, Object> extParams, int routeType) {
        searchParam.extras = extParams;
        return RouteStateManager.getInstance().searchRouteByType(searchParam, routeType);
    }

    /**
     * Re-runs the search with the current parameter as it stands, including whatever extras the
     * last startRouteSearch set.
     */
    public boolean refreshRoute() {
        return RouteStateManager.getInstance().searchRouteByCodes(searchParam);
    }

    /**
     * A null bundle is ignored entirely. A "param" entry takes priority over the manager's current
     * route param. It is copied into the existing searchParam instead of replacing it, so callers
     * already holding getSearchParam's object see the new values. Keys that are absent leave the
     * matching fields at their previous values.
     */
    public void restoreState(Bundle bundle) {
        if (bundle != null) {
            RouteSearchParam param = null;
            if (bundle.containsKey("param")) {
                param = bundle.getParcelable("param");
            } else {
                param = RouteStateManager.getInstance().getRouteParam();
            }

            searchParam.copyFrom(param);
            if (bundle.containsKey("result_type")) {
                resultType = bundle.getInt("result_type");
            }
            if (bundle.containsKey("plan_index")) {
                planIndex = bundle.getInt("plan_index");
            }
            if (bundle.containsKey("busIndex")) {
                busIndex = bundle.getInt("busIndex");
            }

            if (bundle.containsKey("IsFromRouteSearchPage")) {
                isFromRouteSearch = bundle.getBoolean("IsFromRouteSearchPage", false);
            }


            //保存至历史记录
            RouteHistoryHelper.saveRouteHistory(searchParam);
        }
    }

    public int getResultType() {
        return resultType;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }


    public void addRouteItems(ArrayList<HashMap<String, Object>> listItem) {
        RouteResultUtils.fillCarRouteSteps(listItem);
    }

    public void updateRouteItems(ArrayList<HashMap<String, Object>> listItem) {
        RouteResultUtils.fillFootRouteSteps(listItem);
    }

    /**
     * The resultType argument shadows the field; the list is built from it together with the
     * current sortType.
     */
    public ArrayList<HashMap<String, Object>> getRouteItems(int resultType) {
        return RouteResultUtils.buildRouteGroupItems(resultType, getCarStrategy());
    }

    /**
     * Returns null when the manager has no walk result, so callers must check. Otherwise the
     * bundle is nested under the MAP_BUNDLE extra with result_type 9, the current param, and the
     * plan's totalDistance stored under "routeType".
     */
    public Intent buildFootRouteIntent(Context context) {
        RouteSummary routePlan = RouteStateManager.getInstance().walkResult;
        Intent intent = null;
        if (routePlan != null) {
            intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isRouteResultDetailMap", true);
            bundle.putInt("result_type", 9);
            bundle.putParcelable("param", searchParam);
            bundle.putInt("routeType", routePlan.totalDistance);
            intent.putExtra("com.baidu.BaiduMap.MAP_BUNDLE", bundle);
            intent.putExtra("intent_from_routesearch_activity", "foot");
            intent.setAction("com.baidu.BaiduMap.map_act_view_route");
        }
        return intent;
    }

    /**
     * Mirrors buildFootRouteIntent for the manager's transitResult, with result_type 8 and the
     * "car" source tag; null when there is no such result.
     */
    public Intent buildCarRouteIntent(Context context) {
        RouteResult routePlan = RouteStateManager.getInstance().transitResult;
        Intent intent = null;
        if (routePlan != null) {
            intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isRouteResultDetailMap", true);
            bundle.putInt("result_type", 8);
            bundle.putParcelable("param", searchParam);
            bundle.putInt("routeType", routePlan.totalDistance);
            intent.putExtra("com.baidu.BaiduMap.MAP_BUNDLE", bundle);
            intent.putExtra("intent_from_routesearch_activity", "car");
            intent.setAction("com.baidu.BaiduMap.map_act_view_route");
        }
        return intent;
    }

    public com.baidu.platform.comapi.parser.RouteResult getCarRoutePlan() {
        return RouteStateManager.getInstance().transitResult;
    }


    /**
     * Takes the first leg of the first route. Returns null when the result, its route list or that
     * route's leg list is null or empty.
     */
    public com.baidu.platform.comapi.parser.RouteResult.RouteItem.RouteLeg getFirstCarRoute() {
        com.baidu.platform.comapi.parser.RouteResult plans = getCarRoutePlan();
        com.baidu.platform.comapi.parser.RouteResult.RouteItem.RouteLeg firstRoute = null;
        if (plans != null) {
            ArrayList<com.baidu.platform.comapi.parser.RouteResult.RouteItem> routes = plans.getRoutes();
            if (routes != null && !routes.isEmpty()) {
                ArrayList<com.baidu.platform.comapi.parser.RouteResult.RouteItem.RouteLeg> fWays = routes.get(0).getLegs();
                if (fWays != null && !fWays.isEmpty()) {
                    firstRoute = fWays.get(0);
                }
            }
        }

        return firstRoute;
    }

    public RouteSummary getFootRoutePlan() {
        return RouteStateManager.getInstance().walkResult;
    }

    /**
     * Requires a walk result with at least one route that has at least one leg; otherwise the
     * dereference or a get(0) throws.
     */
    public RouteSummary.RouteAlternative.RouteLegInfo getFirstFootRoute() {
        RouteSummary plans = getFootRoutePlan();
        return (RouteSummary.RouteAlternative.RouteLegInfo) ((RouteSummary.RouteAlternative) plans.getRoutes().get(0)).getLegs().get(0);
    }

    public void registerListener() {
        RouteStateManager.getInstance().addObserver(this);
    }

    /**
     * Besides stopping notifications, it nulls three fields on the singleton manager, which every
     * other user of the manager then also sees as cleared.
     */
    public void unregisterListener() {
        RouteStateManager.getInstance().removeObserver(this);

        RouteStateManager.getInstance().startSuggestion = null;
        RouteStateManager.getInstance().endSuggestion = null;
        RouteStateManager.getInstance().busResult = null;

    }

    @Override
    public void update(Observable observable, Object data) {
        // The Integer payload serves both as the key for fetching the result string and as the
        // result type passed on; notifications from any other Observable are not handled.
        Integer value = (Integer) data;

        if (observable instanceof SearchResultHolder) {
            handleRouteResult((String) SearchResultFacade.getInstance().getResult(value, 0), value);
        }
    }

    /**
     * Only stored here; it takes effect later, when handleRouteResult sees a successful type-0
     * result.
     */
    public void setStrategy(int strategy) {
        this.strategy = strategy;
    }

    // 更新当前页面的路径规划分别对应的内容或列表
    private void handleRouteResult(String jsonString, int resultType) {

        // The progress dialog stays up for type 7 and is dismissed for every other type, even when
        // parsing then fails.
        if (resultType != 7) {
            ProgressDialogHelper.dismissDialog();
        }

        // Parsing is done against searchParam; only a successful parse reaches the switch, and
        // types other than 0 and 8 do nothing further.
        boolean ret = RouteStateManager.getInstance().parseResult(jsonString, resultType, true, searchParam);
        if (ret) {
            switch (resultType) {
                case 0:
                    // The strategy is applied only after a successful type-0 parse. If setStrategy
                    // was never called, sortType is left as it is.
                    if (strategy != -1 && strategy != searchParam.sortType) {
                        searchParam.sortType = strategy;
                    }
                    postRouteEvent(RouteStateManager.getInstance().defaultCityId);
                    break;
                case 8:
                    RouteSearchScheduler.getInstance().postRouteMessage();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Packs the live searchParam with the "input_param" handle type for an input page to read.
     */
    public Bundle buildInputBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("handle_type",
                "input_param");
        bundle.putParcelable("param", searchParam);
        return bundle;
    }

    /**
     * Only result types 0 and 2 start a map display, both with index -1 and no item list; other
     * types do nothing.
     */
    public void showRouteOverview(View view, int resultType, boolean isLand) {
        if (resultType == 0) {
            RouteMapController.getInstance().startCarRoute(-1, null, isLand);
        } else if (resultType == 2) {
            RouteMapController.getInstance().startWalkRoute(-1, null, isLand);
        }
    }

    public void clearOverlay() {
        RouteMapController.getInstance().clearRoute();
    }

    /**
     * The same RouteBundleHolder instance is posted each time, with index reset to 0 first, so
     * subscribers always receive one shared object.
     */
    private void postRouteEvent(int errorNo) {
        routeEvent.index = 0;
        EventBus.getDefault().post(routeEvent);
    }

    public int getRouteType() {
        return RouteStateManager.getInstance().defaultCityId;
    }

    /**
     * Schedules the given param, not this controller's searchParam.
     */
    public void syncSearchParam(RouteSearchParam param) {
        RouteSearchScheduler.getInstance().scheduleSearch(param);
    }

    public void clearRouteCache() {
        RouteSearchScheduler.getInstance().cancelSearch();
    }

    /**
     * Sets the start node to the current location with routeType 1. When location is available,
     * longitude and latitude are read in two separate calls and cast to int, so any fraction is
     * truncated; otherwise the point is (0, 0). The start name comes from a string resource, and
     * startIndex is set to the map zoom level.
     */
    public void prepareSearchParam(Context context) {
        // 当前地址
        searchParam.startNode.routeType = 1;
        if (LocationManager2.getInstance().isLocationAvailable()) {
            searchParam.startNode.point = new Point((int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).longitude, (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude);
        } else {
            searchParam.startNode.point = new Point(0, 0);
        }
        searchParam.startNode.startName = context.getString(R.string.nav_text_mylocation);

        searchParam.startIndex = RouteResultUtils.getMapZoomLevel();
    }

    /**
     * Returns 0 only when the result type is 8, a car result exists, and its start or end uid
     * equals myLocUid; every other case gives 8. For example, result type 9 gives 8 without
     * looking at any plan. TextUtils.equals treats two nulls as equal, so a null myLocUid matches
     * an endpoint with a null uid.
     */
    public int getMyLocationState(String myLocUid) {
        int selectedState = 8;
        switch (getResultType()) {
            case 8:
                RouteResult car = getCarRoutePlan();
                if (car != null) {
                    if (TextUtils.equals(car.getStartNode().uid, myLocUid)
                            || TextUtils.equals(car.getEndNode().uid, myLocUid)) {
                        selectedState = 0;
                    } else {
                        selectedState = 8;
                    }
                }
                break;
            default:
                selectedState = 8;
                break;
        }

        return selectedState;
    }

    /**
     * False when location is unavailable or there is no car result. Otherwise it measures from the
     * endpoint whose uid matches to the current location and is usable only when that distance is
     * at least 10: 25 gives true and 4 gives false. With no matching endpoint, dis stays 0, so the
     * result is false.
     */
    public boolean isLocationUsable(String myLocUid) {
        boolean isUsable = false;
        if (!LocationManager2.getInstance().isLocationAvailable()) {
            isUsable = false;
        } else {
            RouteResult car = getCarRoutePlan();
            double dis = 0;
            RouteResult.RouteEndpoint node = null;
            if (car != null) {
                if (TextUtils.equals(car.getStartNode().uid, myLocUid)) {
                    node = car.getStartNode();
                } else if (TextUtils.equals(car.getEndNode().uid, myLocUid)) {
                    node = car.getEndNode();
                }

                if (node != null) {
                    dis = GeoUtils.getDistance(node.point, new Point((int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).longitude, (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude));
                }

                if (dis < 10) {
                    isUsable = false;
                } else {
                    isUsable = true;
                }
            }

        }
        return isUsable;
    }

}
