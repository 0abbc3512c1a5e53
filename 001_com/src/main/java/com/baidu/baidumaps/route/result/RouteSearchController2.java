/*
 * Keeps one route query (routeSearchParam) and a travel mode (vehicleType), fills them from
 * history entries, saved home and company shortcuts, scheme bundles or earlier result bundles, and
 * starts searches through the shared RouteStateManager singleton. The constructor creates the
 * query and registers the controller as an observer of that manager. update() then receives an
 * integer result type, handleResult parses the matching JSON through the manager, and
 * notifyResultHandler posts a Message with the same what value to resultHandler. Several builders
 * pack the query and the manager's stored results into Bundles for the next page.
 */
package com.baidu.baidumaps.route.result;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.baidumaps.route.adapter.RouteParamAdapter.RouteSuggestion;
import com.baidu.baidumaps.route.manager.RouteStateManager;
import com.baidu.baidumaps.route.util.RoutePreferences;
import com.baidu.baidumaps.route.util.RouteResultUtils;
import com.baidu.baidumaps.route.util.RouteUtils;
import com.baidu.mapframework.app.mvc.BaseController;
import com.baidu.mapframework.app.mvc.BaseView;
import com.baidu.mapframework.common.prefs.SharedPrefs;
import com.baidu.mapframework.common.search.PlaceNode;
import com.baidu.mapframework.common.search.RouteSearchParam;
import com.baidu.mapframework.query.RouteInfoTask;
import com.baidu.mapframework.query.RoutePlanSearchWrapper;
import com.baidu.mapframework.query.SearchRequestManager;
import com.baidu.mapframework.query.TransitRouteTask;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.fav.FavoriteManager;
import com.baidu.platform.comapi.fav.HistoryInfo;
import com.baidu.platform.comapi.fav.RouteHisInfo;
import com.baidu.platform.comapi.fav.RoutePoint;
import com.baidu.platform.comapi.parser.BusRouteInfo;
import com.baidu.platform.comapi.parser.RouteResult;
import com.baidu.platform.comapi.parser.RouteSearchResult;
import com.baidu.platform.comapi.parser.RouteSummary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * 为页面与逻辑层传递结果
 */
public class RouteSearchController2 extends BaseController {

    public static final String HANDLE_TYPE_KEY = "handle_type";
    public static final String INPUT_PARAM_KEY = "input_param";
    public static final String NAVI_END_KEY = "navi_end";
    /**
     * CAR_ROUTE_TYPE is the start value of routeMode and the fallback of getRouteConfigType; it
     * shares the value 1 with VEHICLE_TYPE_DRIVE and END_INPUT_TYPE.
     */
    public static final int CAR_ROUTE_TYPE = 1;
    public static final int BUS_ROUTE_TYPE = 2;
    public static final String INPUT_START_END_KEY = "input_start_end";
    /**
     * START_INPUT_TYPE and END_INPUT_TYPE are compared with the int stored under
     * INPUT_START_END_KEY in applyParamBundle, and they match the nodeType values written by
     * buildNodeBundle.
     */
    public static final int START_INPUT_TYPE = 0;
    public static final int END_INPUT_TYPE = 1;
    public static final String SEARCH_KEY_PARAM = "search_key";
    public static final String HOME_ADDR_CLICK_KEY = "home_addr_click";
    public static final String COMPANY_ADDR_CLICK_KEY = "company_addr_click";
    public static final String ROUTE_HOME_ENTER_KEY = "rout_home_enter";
    public static final String HOME_HOME_ENTER_KEY = "home_home_enter";
    public static final String HOME_COMPANY_ENTER_KEY = "home_com_enter";
    public static final String HOME_ROUTE_SET_KEY = "home_route_set";
    // 判断是否从列表页进入
    public static final String FROM_ROUTE_SEARCH_ACTIVITY_KEY = "intent_from_routesearch_activity";
    /**
     * vehicleType holds one of these three values; applyHistoryItem and requestRoute switch on it
     * and start nothing for any other value.
     */
    public static final int VEHICLE_TYPE_TRANSIT = 0;
    public static final int VEHICLE_TYPE_DRIVE = 1;
    public static final int VEHICLE_TYPE_WALK = 2;
    public static final String FROM_ROUTE_SEARCH_PAGE_KEY = "IsFromRouteSearchPage";
    private static final String TAG = RouteSearchController2.class.getSimpleName();
    /**
     * Receives one Message for each successfully parsed result; it is set through setHandler and
     * set to null by releaseHandler.
     */
    public Handler resultHandler;
    private int routeMode = CAR_ROUTE_TYPE;
    /**
     * The query that every builder and search reads; created in the constructor, replaced whole by
     * the RouteResultUtils helpers, and set to null by clearSearchParam.
     */
    private RouteSearchParam routeSearchParam = null;
    private int[] vehicleIcons = new int[]{ R.drawable.ic_route_car,
            R.drawable.ic_route_bus, R.drawable.ic_route_walk };
    /**
     * Starts as drive; setVehicleType also persists it, and applyParamBundle reloads it from
     * RoutePreferences.
     */
    private int vehicleType = VEHICLE_TYPE_DRIVE;
    /**
     * Cancelling the dialog stops the manager's running search and then dismisses the shared
     * progress dialog.
     */
    public DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            RouteStateManager.getInstance().cancelRouteSearch();
            ProgressDialogHelper.dismissDialog();
        }
    };

    /**
     * The query is created before the controller registers with the manager, so it already exists
     * when the first callback reaches handleResult, which passes it to the manager's parser.
     */
    public RouteSearchController2() {
        ensureSearchParam();
        addRouteListener();
    }

    /**
     * Swaps the query's start and end nodes and, together with them, the manager's start and end
     * suggestions; it does nothing once the query is null.
     */
    public void cancelSearch() {
        if (routeSearchParam != null) {
            routeSearchParam.swapNodes();
            RouteStateManager.getInstance().swapSuggestions();
        }
    }

    public void setParamType(int type) {
        if (routeSearchParam != null) {
            routeSearchParam.vehicleType = type;
        }
    }

    /**
     * Writes the city id into startIndex; setEndCityId does the same for endIndex.
     */
    public void setStartCityId(int cityId) {
        if (routeSearchParam != null) {
            routeSearchParam.startIndex = cityId;
        }
    }

    /**
     * Despite the parameter name, this writes the query's mode field, which applyHistoryItem and
     * handleSchemeRequest also fill with a city id.
     */
    public void setCityId(int cityId) {
        if (routeSearchParam != null) {
            routeSearchParam.mode = cityId;
        }
    }

    public void setEndCityId(int cityId) {
        if (routeSearchParam != null) {
            routeSearchParam.endIndex = cityId;
        }
    }

    /**
     * Persists the choice so that getRouteConfigType and applyParamBundle can restore it later;
     * when no preferences instance exists, the choice is not persisted.
     */
    public void setVehicleType(int vehicleType) {
        this.vehicleType = vehicleType;
        if (RoutePreferences.getInstance() != null) {
            RoutePreferences.getInstance().setLastVehicleType(vehicleType);
        }
    }

    /**
     * Replaces the query with the helper's return value, built from entry i of the bus result and
     * the typed start text; a null query stays null.
     */
    public void updateStartNodeWithType(BusRouteInfo result, int i, String startinput) {
        if (routeSearchParam != null) {
            routeSearchParam = RouteResultUtils.applyStartNode(routeSearchParam, result, i, startinput);
        }
    }

    public void updateEndNodeWithType(BusRouteInfo result, int i, String endinput) {
        if (routeSearchParam != null) {
            routeSearchParam = RouteResultUtils.applyEndNode(routeSearchParam, result, i, endinput);
        }
    }

    //获取历史记录.
    public ArrayList<RouteSuggestion> getHistorySuggestions() {
        FavoriteManager history = FavoriteManager.getInstance();
        // Asks the manager for 15 history keys; each key is then looked up again to get its
        // RouteHisInfo.
        ArrayList<String> histories = history.listHistory("", 15);
        ArrayList<RouteSuggestion> suggestion = new ArrayList<RouteSuggestion>();
        if (histories != null && histories.size() > 0) {
            for (int i = 0; i < histories.size(); i++) {
                RouteHisInfo historyInfo = history.getHistory(histories.get(i));
                if (historyInfo != null) {
                    // Entries whose lookup returns null are skipped. The end name is passed before
                    // the start name, with type 2 and the entry's own key, so applyHistoryItem can
                    // find the entry again.
                    suggestion.add(new RouteSuggestion(historyInfo.endNode.name, historyInfo.startNode.name,
                            R.drawable.icon_poi_history, 2, historyInfo.buildKey()));
                }
            }

            // EMPTY is appended whenever at least one key was listed, even if every lookup failed.
            // For example, three keys with one missing entry give two suggestions plus EMPTY. With
            // no keys, an empty list is returned.
            suggestion.add(RouteSuggestion.EMPTY);

            return suggestion;
        }
        return suggestion;
    }

    /**
     * Copies a history entry's city, start and end into the query, then starts a search for the
     * current vehicleType and returns whether the manager accepted it. The search also runs when
     * the entry is not found or the query is null, using whatever the query already holds; an
     * unknown vehicleType returns false.
     */
    public boolean applyHistoryItem(Context context, RouteSuggestion routeParam, HashMap<String, Object> extParams) {
        boolean handled = false;

        FavoriteManager history = FavoriteManager.getInstance();
        RouteHisInfo historyInfo = history.getHistory(routeParam.searchKey);

        if (historyInfo != null && routeSearchParam != null) {
            routeSearchParam.mode = historyInfo.cityId;
            RoutePoint startFavNode = historyInfo.startNode;
            // The display name is written before the location check, so an early false return
            // still leaves the new name in place.
            routeSearchParam.startNode.startName = startFavNode.name;
            // 根据历史记录中的名字是否是“我的位置”，采取不同的策略
            if ("我的位置".equals(startFavNode.name)) {
                // When location is unavailable, the method stops here, returns false and starts no
                // search.
                if (!checkLocationReady()) {
                    return handled;
                }
                // A my-location start takes its point from the helper instead of from the stored
                // point.
                setMyLocationAsStart(context);
            } else {
                // 不是我的位置，将内容拷贝
                routeSearchParam.startNode.point = startFavNode.point;
                routeSearchParam.startIndex = startFavNode.cityId;
                // The stored uid goes into the start node's endName field, and the type goes into
                // routeType; the end node below uses the same mapping.
                routeSearchParam.startNode.endName = startFavNode.uid;
                routeSearchParam.startNode.routeType = startFavNode.type;
            }

            RoutePoint endFavNode = historyInfo.endNode;
            routeSearchParam.endNode.startName = endFavNode.name;
            // The end node is handled the same way; a location failure here returns false after
            // the start side has already been written.
            if ("我的位置".equals(endFavNode.name)) {
                if (!checkLocationReady()) {
                    return handled;
                }
                setMyLocationAsEnd(context);
            } else {
                routeSearchParam.endNode.point = endFavNode.point;
                routeSearchParam.endIndex = endFavNode.cityId;
                routeSearchParam.endNode.endName = endFavNode.uid;
                routeSearchParam.endNode.routeType = endFavNode.type;
            }
        }

        switch (vehicleType) {
            case VEHICLE_TYPE_TRANSIT:
                // 公交
                handled = startBusRoute(extParams);
                break;
            case VEHICLE_TYPE_DRIVE:
                // 驾车
                handled = startRouteSearch(context, extParams);
                break;
            case VEHICLE_TYPE_WALK:
                // 步行
                handled = startFootRoute(extParams);
                break;
            default:
                break;
        }

        return handled;
    }

    /**
     * No null check guards this call, unlike the start and end node helpers above; the helper
     * receives the query as it is.
     */
    public void updateEndInput(BusRouteInfo result, String endInput) {
        routeSearchParam = RouteResultUtils.applyEndFromResult(routeSearchParam, result, endInput);
    }

    /**
     * applyHistoryItem uses this as the gate before it places my location on either end.
     */
    public boolean checkLocationReady() {
        return RouteResultUtils.isLocationEnabled();
    }

    public RouteSearchParam getSearchParam() {
        return routeSearchParam;
    }

    /**
     * The text comes from RouteResultUtils on each call, so it always reflects the query's current
     * nodes.
     */
    public String getStartName() {
        return RouteResultUtils.getStartText(routeSearchParam);
    }

    public String getEndName() {
        return RouteResultUtils.getEndText(routeSearchParam);
    }

    public void updateStartInput(BusRouteInfo result, String startInput) {
        routeSearchParam = RouteResultUtils.applyStartFromResult(routeSearchParam, result, startInput);
    }

    /**
     * 清除历史记录.
     */
    public void clearHistory() {
        // Does nothing when the manager instance is null; clearHistoryRecords behaves the same
        // way.
        if (FavoriteManager.getInstance() != null) {
            FavoriteManager.getInstance().clearHistory();
        }
    }

    public int getRouteType() {
        return routeMode;
    }

    /**
     * Marks placeholder ends, sets strategy to 3, and hands the query to the manager's realtime
     * search, returning the manager's answer.
     */
    public boolean startRouteSearch(Context context, HashMap<String, Object> extParams) {

        // 我的位置，地图位置目前作为一种自定义类型，保存在自定义节点的name中
        if (routeSearchParam != null) {
            if (routeSearchParam.startNode != null) {
                String snName = getStartName();
                // Either placeholder name, map location or my location, sets routeType to 1 on
                // that node, because these placeholders are kept as custom types in the node's
                // name.
                if (isMapLocation(context, snName) || isMyLocation(context, snName)) {
                    routeSearchParam.startNode.routeType = 1;
                }
            }
            if (routeSearchParam.endNode != null) {
                String enName = getEndName();
                if (isMapLocation(context, enName) || isMyLocation(context, enName)) {
                    routeSearchParam.endNode.routeType = 1;
                }
            }

            // strategy is set to 3 on every call, replacing any earlier value in this query.
            routeSearchParam.strategy = 3;

        }

        // Extras are replaced only when a map is given; a null map keeps the previous extras,
        // whereas startBusRoute and startFootRoute assign null as well.
        if (extParams != null) {
            routeSearchParam.extras = extParams;
        }

        return RouteStateManager.getInstance().searchRealtimeRoute(routeSearchParam);
    }

    /**
     * Builds a task from the query for the current vehicleType and returns whether the request
     * manager accepted it; an unknown type returns false without any request.
     */
    public boolean requestRoute() {
        boolean ret = false;
        switch (vehicleType) {
            case VEHICLE_TYPE_TRANSIT:
                ret = SearchRequestManager.getInstance().runCarRoutePlan(
                        new TransitRouteTask(routeSearchParam.startNode, routeSearchParam.endNode,
                                routeSearchParam.extraJson, routeSearchParam.planParam,
                                routeSearchParam.preferenceJson, null, routeSearchParam.routeFlags,
                                0, 1, null, null));
                break;
            case VEHICLE_TYPE_DRIVE:
                ret = SearchRequestManager.getInstance().runBusRoutePlan(new RouteInfoTask(routeSearchParam.startNode, routeSearchParam.endNode,
                                routeSearchParam.extraJson, routeSearchParam.mapBound, routeSearchParam.routeFlags,
                                routeSearchParam.strategy, routeSearchParam.extras));
                break;
            case VEHICLE_TYPE_WALK:
                ret = SearchRequestManager.getInstance().runFootRoutePlan(
                        new RoutePlanSearchWrapper(
                                routeSearchParam.startNode, routeSearchParam.endNode,
                                routeSearchParam.extraJson, routeSearchParam.planParam,
                                routeSearchParam.preferenceJson, null, routeSearchParam.routeFlags, null));
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Reads the saved company address and geo from the default prefs. Returns null when the
     * address is empty; otherwise returns a map with type hasaddr, a title made of the company
     * label, one space and the address, an empty text, and the geo string.
     */
    public HashMap<String, Object> getCompanyShortcut(Context context) {
        SharedPrefs pretest = SharedPrefs.getDefault(context);
        String companyAddress = "";
        String companyGeo = "";
        HashMap<String, Object> itemCompany = new HashMap<String, Object>();
        companyAddress = pretest.getString("shortcut_company_address", companyAddress);
        companyGeo = pretest.getString("shortcut_company_geo", companyGeo);
        if (TextUtils.isEmpty(companyAddress)) {
            itemCompany = null;
        } else {
            itemCompany.put("type", "hasaddr");
            itemCompany.put("ItemTitle", context.getString(R.string.company_des) + " "
                    + companyAddress);
            itemCompany.put("ItemText", "");
            itemCompany.put("geo", companyGeo);
        }
        return itemCompany;
    }

    /**
     * Same shape as getCompanyShortcut, for the home address; buildShortcutSuggestions relies on
     * the space after the label to cut the address back out of the title.
     */
    public HashMap<String, Object> getHomeShortcut(Context context) {
        SharedPrefs pretest = SharedPrefs.getDefault(context);
        String homeAddress = "";
        String homeGeo = "";
        HashMap<String, Object> itemHome = new HashMap<String, Object>();
        homeAddress = pretest.getString("shortcut_home_address", homeAddress);
        homeGeo = pretest.getString("shortcut_home_geo", homeGeo);
        if (TextUtils.isEmpty(homeAddress)) {
            itemHome = null;
        } else {
            itemHome.put("type", "hasaddr");
            itemHome.put("ItemTitle", context.getString(R.string.home_des) + " " + homeAddress);
            itemHome.put("ItemText", "");
            itemHome.put("geo", homeGeo);
        }
        return itemHome;
    }

    /**
     * Resets sortType to 0 and assigns extras, even when null, before asking the manager to
     * search.
     */
    public boolean startBusRoute(HashMap<String, Object> extParams) {
        routeSearchParam.sortType = 0;
        routeSearchParam.extras = extParams;
        return RouteStateManager.getInstance().searchRouteByType(routeSearchParam, CAR_ROUTE_TYPE);
    }

    /**
     * Stores the keyword as a history record stamped with the current time in milliseconds as a
     * string and marked as not synced. The record is built even when the manager is null, in which
     * case nothing is saved.
     */
    public void saveSearchHistory(String keyword) {
        HistoryInfo historyInfo = new HistoryInfo();
        historyInfo.addTime = String.valueOf(System.currentTimeMillis());
        historyInfo.isSync = false;
        historyInfo.actionType = 3;
        historyInfo.nid = 0;
        historyInfo.version = 4;
        historyInfo.content = keyword;
        if (FavoriteManager.getInstance() != null) {
            FavoriteManager.getInstance().syncFavorite(keyword, historyInfo, 3);
        }
    }

    /**
     * extras is assigned even when null; the method then returns the result of the manager's
     * searchRouteByCodes.
     */
    public boolean startFootRoute(HashMap<String, Object> extParams) {
        routeSearchParam.extras = extParams;
        return RouteStateManager.getInstance().searchRouteByCodes(routeSearchParam);
    }

    /**
     * Both branches write the same names; only nodeType differs, 0 for start and 1 for end,
     * matching START_INPUT_TYPE and END_INPUT_TYPE.
     */
    public Bundle buildNodeBundle(boolean asStart) {
        Bundle bundle = new Bundle();
        if (asStart) {
            bundle.putInt("nodeType", 0);
            bundle.putString("nodeStartName", getStartName());
            bundle.putString("nodeEndName", getEndName());
        } else {
            bundle.putInt("nodeType", 1);
            bundle.putString("nodeStartName", getStartName());
            bundle.putString("nodeEndName", getEndName());
        }
        return bundle;
    }

    /**
     * Returns null when the manager holds no walk result. Otherwise the query is put in the bundle
     * under param and also stored in the manager, so applyParamBundle can recover it from either
     * place; the int under routeType is the plan's totalDistance.
     */
    public Bundle buildFootResultBundle(Context context) {
        RouteSummary footRoutePlan = RouteStateManager.getInstance().walkResult;
        Bundle bundle = null;
        if (footRoutePlan != null) {
            bundle = new Bundle();
            bundle.putInt("result_type", 9);
            bundle.putParcelable("param", routeSearchParam);
            RouteStateManager.getInstance().setRouteParam(routeSearchParam);
            bundle.putInt("routeType", footRoutePlan.totalDistance);
        }
        return bundle;
    }

    public String getNodeName(int inputType) {
        return (inputType == START_INPUT_TYPE) ? getStartName() : getEndName();
    }

    public Bundle buildInputBundle(int inputType, String currentInput) {
        return RouteResultUtils.buildInputBundle(inputType, currentInput, routeSearchParam);
    }

    /**
     * Same pattern as the walk builder, with result_type 8, the transit result's totalDistance,
     * and FROM_ROUTE_SEARCH_PAGE_KEY set to true.
     */
    public Bundle buildCarResultBundle(Context context) {
        RouteResult carRoutePlan = RouteStateManager.getInstance().transitResult;
        Bundle bundle = null;
        if (carRoutePlan != null) {
            bundle = new Bundle();
            bundle.putInt("result_type", 8);
            bundle.putParcelable("param", routeSearchParam);
            RouteStateManager.getInstance().setRouteParam(routeSearchParam);
            bundle.putInt("routeType", carRoutePlan.totalDistance);
            bundle.putBoolean(FROM_ROUTE_SEARCH_PAGE_KEY, true);
        }
        return bundle;
    }

    /**
     * Uses result_type 10 with the query; no distance is added, and null is returned when the
     * manager has no ride result.
     */
    public Bundle buildBusResultBundle(Context context) {
        RouteSearchResult busRoutePlan = RouteStateManager.getInstance().rideResult;
        Bundle bundle = null;
        if (busRoutePlan != null) {
            bundle = new Bundle();
            bundle.putInt("result_type", 10);
            bundle.putParcelable("param", routeSearchParam);
            RouteStateManager.getInstance().setRouteParam(routeSearchParam);
        }
        return bundle;
    }

    public BusRouteInfo getCurrentResult() {
        return RouteStateManager.getInstance().busResult;
    }

    public int getRouteStatus() {
        return RouteStateManager.getInstance().defaultCityId;
    }

    /**
     * Compares the text with the localized my-location string through RouteResultUtils;
     * isMapLocation uses TextUtils.equals, which treats two nulls as equal and a single null as
     * different.
     */
    public boolean isMyLocation(Context context, String text) {
        return RouteResultUtils.isTextEqual(context.getString(R.string.nav_text_mylocation), text);
    }

    public boolean isMapLocation(Context context, String text) {
        return TextUtils.equals(text, context.getString(R.string.nav_text_maplocation));
    }

    /**
     * Saves each end's name to search history unless it is one of the two placeholder names. A
     * route from my location to a shop therefore saves only the shop's name.
     */
    public void fillMissingNodes(Context context) {
        if (!isMyLocation(context, getStartName()) && !isMapLocation(context, getStartName())) {
            saveSearchHistory(getStartName());
        }

        if (!isMyLocation(context, getEndName()) && !isMapLocation(context, getEndName())) {
            saveSearchHistory(getEndName());
        }
    }

    /**
     * Unlike getHomeShortcut, the title is the bare address without the label, the application
     * context is used, and geo is read only when an address exists; returns null when the address
     * is empty.
     */
    public HashMap<String, Object> getHomeShortcutItem() {
        String homeAddress = "";
        String geo = "";

        SharedPrefs pretest = SharedPrefs.getDefault(BaiduMapApplication.getInstance().getApplicationContext());
        homeAddress = pretest.getString("shortcut_home_address", homeAddress);

        HashMap<String, Object> itemHome = null;
        if (homeAddress != null && homeAddress.length() > 0) {
            itemHome = new HashMap<String, Object>();
            itemHome.put("type", "hasaddr");
            itemHome.put("ItemTitle", homeAddress);
            itemHome.put("ItemText", "");
            geo = pretest.getString("shortcut_home_geo", geo);
            itemHome.put("geo", geo);
        }
        return itemHome;
    }

    /**
     * Company counterpart of getHomeShortcutItem, with the same null and title rules.
     */
    public HashMap<String, Object> getCompanyShortcutItem() {
        String companyAddress = "";
        String geo = "";

        SharedPrefs pretest = SharedPrefs.getDefault(BaiduMapApplication.getInstance().getApplicationContext());
        companyAddress = pretest.getString("shortcut_company_address",
                companyAddress);

        HashMap<String, Object> itemCompany = null;
        if (companyAddress != null && companyAddress.length() > 0) {
            itemCompany = new HashMap<String, Object>();
            itemCompany.put("type", "hasaddr");
            itemCompany.put("ItemTitle", companyAddress);
            itemCompany.put("ItemText", "");
            geo = pretest.getString("shortcut_company_geo", geo);
            itemCompany.put("geo", geo);
        }
        return itemCompany;
    }

    /**
     * Prepends shortcut rows to list. Home is always added, as a noaddr placeholder titled with
     * the label and the set text when no home address is saved; company is added only when its
     * address is set. Prefs are read through the application context, while the labels come from
     * the passed context.
     */
    private void buildShortcutList(ArrayList<HashMap<String, Object>> list, Context context) {
        String homeAddress = "";
        String companyAddress = "";
        String geo = "";

        SharedPrefs pretest = SharedPrefs.getDefault(BaiduMapApplication.getInstance().getApplicationContext());
        // 家地址
        homeAddress = pretest.getString("shortcut_home_address", homeAddress);
        // 公司地址
        companyAddress = pretest
                .getString("shortcut_company_address", companyAddress);
        // The company map is filled only when an address exists, and the same check guards its
        // insertion below, so an empty map is never added.
        HashMap<String, Object> itemCompany = new HashMap<String, Object>();
        if (companyAddress != null && companyAddress.length() > 0) {
            itemCompany.put("type", "hasaddr");
            itemCompany.put("ItemTitle", context.getString(R.string.company_des) + " "
                    + companyAddress);
            itemCompany.put("ItemText", "");
            geo = pretest.getString("shortcut_company_geo", geo);
            itemCompany.put("geo", geo);
        }
        HashMap<String, Object> itemHome = new HashMap<String, Object>();
        if (homeAddress != null && homeAddress.length() > 0) {
            itemHome.put("type", "hasaddr");
            itemHome.put("ItemTitle", context.getString(R.string.home_des) + " " + homeAddress);
            itemHome.put("ItemText", "");
            geo = pretest.getString("shortcut_home_geo", geo);
            itemHome.put("geo", geo);
        } else {
            itemHome.put("type", "noaddr");
            itemHome.put("ItemTitle", context.getString(R.string.home_des) + " "
                    + context.getString(R.string.set_des));
            itemHome.put("ItemText", "");
            itemHome.put("geo", "");
        }
        if (list != null) {
            // 家排在最前，公司（如有）紧随其后
            if (companyAddress != null && companyAddress.length() > 0) {
                // Inserting at index 0 twice puts home first and company second, ahead of any rows
                // already in list; a null list is left untouched.
                list.add(0, itemCompany);
            }
            list.add(0, itemHome);
        }
    }

    /**
     * Falls back to CAR_ROUTE_TYPE, value 1, the same value as the drive type, when no preferences
     * instance exists.
     */
    public int getRouteConfigType() {
        RoutePreferences routeConfig = RoutePreferences.getInstance();
        return routeConfig != null ? routeConfig.getLastVehicleType() : CAR_ROUTE_TYPE;
    }

    // 设置起点为我的位置,统一设置起点为“我的位置”这种写法
    public void setMyLocationAsStart(Context context) {
        // The helper returns the query to keep, so the field is reassigned rather than edited in
        // place; setMyLocationAsEnd works the same way.
        routeSearchParam = RouteResultUtils.setStartToMyLocation(context.getString(R.string.nav_text_mylocation), routeSearchParam);
    }

    // 设置终点为我的位置,统一设置终点为“我的位置”这种写法
    public void setMyLocationAsEnd(Context context) {
        routeSearchParam = RouteResultUtils.setEndToMyLocation(context.getString(R.string.nav_text_mylocation), routeSearchParam);
    }

    /**
     * Stops the manager's search but, unlike cancelListener, leaves the progress dialog showing.
     */
    public void cancelCurrentRoute() {
        RouteStateManager.getInstance().cancelRouteSearch();
    }

    /**
     * Only result types 0, 3, 8, 9, 10 and 13 reach handleResult; any other notification from the
     * manager is ignored.
     */
    private boolean isRouteResultType(int resultType) {
        boolean result = false;
        switch (resultType) {
            case 0:
            case 3:
            case 8:
            case 9:
            case 10:
            case 13:
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public void update(Observable observable, Object data) {
        // The observed data must be a non-null Integer; the cast or the unboxing fails otherwise.
        Integer resultType = (Integer) data;
        if (isRouteResultType(resultType)) {
            // Fetches result slot 0 for that type from the facade, read as a JSON string.
            handleResult((String) SearchResultFacade.getInstance().getResult(resultType, 0), resultType);
        }
    }

    private void handleResult(String jsonString, int resultType) {
        boolean ret = RouteStateManager.getInstance().parseResult(jsonString, resultType, true, routeSearchParam);
        // Type 13 keeps the progress dialog open; every other accepted type dismisses it whether
        // or not parsing succeeded, while the handler is told only about successful parses.
        if (resultType != 13) {
            ProgressDialogHelper.dismissDialog();
        }
        if (ret) {
            notifyResultHandler(resultType);
        }
    }

    private void notifyResultHandler(int resultType) {
        // Types 3, 8, 9, 10 and 13 are forwarded with the same what value; since update filters
        // types first, only 0 reaches the default branch and sends what 0. Message.sendToTarget
        // needs resultHandler to be set.
        switch (resultType) {
            case 3:
                Message.obtain(resultHandler, 3).sendToTarget();
                break;
            case 8:
                Message.obtain(resultHandler, 8).sendToTarget();
                break;
            case 9:
                Message.obtain(resultHandler, 9).sendToTarget();
                break;
            case 10:
                Message.obtain(resultHandler, 10).sendToTarget();
                break;
            case 13:
                //路径规划完成
                sendRouteCompleteMessage();
                break;
            default:
                Message.obtain(resultHandler, 0).sendToTarget();
                break;
        }
    }

    /**
     * Returns exactly two suggestions, home then company, each with my location as its other end
     * and types 0 and 1; an unset shortcut gets the click-to-set hint instead of an address.
     */
    public ArrayList<RouteSuggestion> buildShortcutSuggestions(Context context) {
        ArrayList<RouteSuggestion> suggestions = new ArrayList<RouteSuggestion>();

        HashMap<String, Object> itemHome = getHomeShortcut(context);
        String home = "家";
        String homeTitle;
        if (itemHome == null) {
            homeTitle = " (点击设置)";
        } else {
            homeTitle = (String) itemHome.get("ItemTitle");
            if (!TextUtils.isEmpty(homeTitle)) {
                // 需要对家地址截取一下
                if (homeTitle.indexOf(" ") > 0) {
                    // The title has the form label, space, address, so token 1 of a split on
                    // spaces is the address: "Home Elm" becomes " (Elm)". Only the second token
                    // survives, so "Home Elm Street" also gives " (Elm)". A title with no space,
                    // or with only a leading space, is kept as it is, without parentheses.
                    homeTitle = " (" + homeTitle.split(" ")[1] + ")";
                }
            } else {
                homeTitle = " (点击设置)";
            }
        }

        HashMap<String, Object> itemCompany = getCompanyShortcut(context);
        String company = "公司";
        String companyTitle;
        if (itemCompany == null) {
            companyTitle = " (点击设置)";
        } else {
            companyTitle = (String) itemCompany.get("ItemTitle");
            if (!TextUtils.isEmpty(companyTitle)) {
                // 需要对公司地址截取一下
                if (companyTitle.indexOf(" ") > 0) {
                    companyTitle = " (" + companyTitle.split(" ")[1] + ")";
                }
            } else {
                companyTitle = " (点击设置)";
            }
        }

        suggestions.add(new RouteSuggestion(home, "我的位置", R.drawable.ic_route_home, 0, "", homeTitle));
        suggestions.add(new RouteSuggestion(company, "我的位置", R.drawable.ic_route_work, 1, "", companyTitle));
        return suggestions;
    }

    // 起终点都是“我的位置”时，清空未在输入的一端
    public void applyParamBundle(Context context, Bundle bundle) {
        // Takes the query from param in the bundle or, when that key is absent, from the manager's
        // stored param, and copies it into the existing query, which therefore must not be null.
        RouteSearchParam param;
        if (bundle != null) {
            if (bundle.containsKey("param")) {
                param = bundle.getParcelable("param");
            } else {
                param = RouteStateManager.getInstance().getRouteParam();
            }
            routeSearchParam.copyFrom(param);
            if (isMyLocation(context, getNodeName(START_INPUT_TYPE)) && isMyLocation(context, getNodeName(END_INPUT_TYPE))) {
                // Example: both ends read my location and the bundle's input key is
                // START_INPUT_TYPE, so the end name is cleared and the user edits the start. A
                // missing key reads as 0 and therefore counts as start input.
                if (bundle.getInt(INPUT_START_END_KEY) == START_INPUT_TYPE) {
                    routeSearchParam.endNode.startName = "";
                } else {
                    routeSearchParam.startNode.startName = "";
                }
            }
            RoutePreferences routeConfig = RoutePreferences.getInstance();
            if (routeConfig != null) {
                // vehicleType is restored only when a bundle was passed; a null bundle leaves
                // everything unchanged.
                vehicleType = routeConfig.getLastVehicleType();
            }
        }
    }

    /**
     * Builds a search from scheme keys and applies it to the manager's own search param, not to
     * this controller's query. searchtype picks the call: 0 for searchRouteByType, 1 for
     * searchRealtimeRoute. When neither sms nor s gives bt or nav, searchtype stays -1, so the
     * param is filled but no search starts.
     */
    public void handleSchemeRequest(Bundle bundle) {
        if (bundle != null) {
            boolean bSimpleSearch = false;
            String strWord = null;
            int searchtype = -1;
            int strategy = -1;
            int opt = -1;
            int cucityid = -1;
            int startcityid = -1;

            int endcityid = -1;

            PlaceNode startNode = new PlaceNode();
            PlaceNode endNode = new PlaceNode();

            if (bundle.containsKey("sms") && opt == -1) {
                if (bundle.getString("sms").equals("bt")) {
                    // The same opt and searchtype pairs are set again from s below, so an s of bt
                    // or nav overrides the value taken from sms.
                    opt = 11020101;
                    searchtype = 1;
                } else if (bundle.getString("sms").equals("nav")) {
                    opt = 11020102;
                    searchtype = 0;
                }
            }

            if (bundle.containsKey("en")) {
                RouteUtils.parseNodeInfo(bundle.getString("en"), endNode);
            }
            if (bundle.containsKey("sn")) {
                RouteUtils.parseNodeInfo(bundle.getString("sn"), startNode);
            } else {
                // ec is read only when sn is absent. A non-numeric value leaves 0 rather than -1,
                // because 0 is assigned before parsing, so endIndex then becomes 0 instead of the
                // current city.
                if (bundle.containsKey("ec")) {
                    endcityid = 0;
                    try {
                        endcityid = Integer.parseInt(bundle.getString("ec"));

                    } catch (NumberFormatException e) {
                    }
                }
            }

            if (bundle.containsKey("sc")) {
                // As with ec, a non-numeric sc leaves 0, so startIndex becomes 0 instead of
                // falling back to cucityid.
                startcityid = 0;
                try {
                    startcityid = Integer.parseInt(bundle.getString("sc"));

                } catch (NumberFormatException e) {
                }
            }


            if (bundle.containsKey("c")) {
                // A value containing a comma is skipped, which leaves cucityid at -1; that -1 then
                // becomes mode and fills any missing start or end index.
                if (!bundle.getString("c").contains(",")) {
                    try {
                        cucityid = Integer.parseInt(bundle.getString("c"));
                    } catch (NumberFormatException e) {
                    }
                }
            }

            if (bundle.containsKey("s")) {
                if (bundle.getString("s").equals("bt")) {
                    opt = 11020101;
                    searchtype = 1;
                } else if (bundle.getString("s").equals("nav")) {
                    opt = 11020102;
                    searchtype = 0;
                } else if (bundle.getString("s").equals("s")) {
                    // When s is itself "s", the search is a simple search whose start and end are
                    // taken from the wd text.
                    bSimpleSearch = true;
                }
            }

            if (bundle.containsKey("wd")) {
                strWord = bundle.getString("wd");
            }

            // For opt 11020101, a "sy" of 0 maps to 3 and any other t maps to t + 2, so "1" gives
            // 3 and "2" gives 4. For 11020102 the value is used as is. A non-numeric "sy" leaves
            // strategy at -1, as a non-numeric "c" leaves cucityid at -1 above.
            if (bundle.containsKey("sy")) {
                try {
                    if (opt == 11020101) {
                        int t = Integer.parseInt(bundle.getString("sy"));
                        if (t == 0) {
                            strategy = 3;
                        } else {
                            strategy = t + 2;
                        }
                    } else if (opt == 11020102) {
                        strategy = Integer.parseInt(bundle.getString("sy"));
                    }
                } catch (NumberFormatException e) {
                }
            }


            // Nothing is changed unless both parsed nodes have a non-null startName.
            if (endNode.startName != null && startNode.startName != null) {
                RouteSearchParam searchParam = RouteStateManager.getInstance().getSearchParam();

                if (bSimpleSearch) {
                    if (strWord == null) {
                        return;
                    }
                    // The first character is dropped, and the separator 到 is searched for from
                    // index 1 of the rest: "xA到B" gives tmp "A到B", start "A" and end "B". A
                    // missing wd or a missing separator returns without touching the param.
                    String tmp = strWord.substring(1);
                    int end = tmp.indexOf("到", 1);
                    if (-1 == end) {
                        return;
                    }

                    startNode.startName = tmp.substring(0, end);
                    endNode.startName = tmp.substring(end + 1);
                }

                // A parsed strategy goes to sortType for the nav option and to strategy for the bt
                // option; without one, the defaults are sortType 0 and strategy 3.
                if (strategy != -1) {
                    if (opt == 11020102) {
                        searchParam.sortType = strategy;
                    }
                    if (opt == 11020101) {
                        searchParam.strategy = strategy;
                    }
                } else {
                    if (opt == 11020102) {
                        searchParam.sortType = 0;
                    }
                    if (opt == 11020101) {
                        searchParam.strategy = 3;
                    }
                }

                // A missing start or end city id falls back to cucityid: c=131 with only sc=289
                // gives mode 131, startIndex 289 and endIndex 131.
                searchParam.mode = cucityid;

                if (startcityid != -1) {
                    searchParam.startIndex = startcityid;
                } else {
                    searchParam.startIndex = cucityid;
                }

                if (endcityid != -1) {
                    searchParam.endIndex = endcityid;
                } else {
                    searchParam.endIndex = cucityid;
                }

                // The parsed nodes replace the param's nodes whole, including any names rewritten
                // by the simple-search split.
                searchParam.startNode = startNode;
                searchParam.endNode = endNode;

                switch (searchtype) {
                    case 0: {
                        RouteStateManager.getInstance().searchRouteByType(searchParam, CAR_ROUTE_TYPE);
                    }
                    break;
                    case 1: {
                        RouteStateManager.getInstance().searchRealtimeRoute(searchParam);
                    }
                    break;
                }
            }
        }
    }

    /**
     * The view lifecycle and data callbacks are empty; registration with the manager happens in
     * the constructor and in the listener methods instead.
     */
    @Override
    public void onAttach(BaseView view) {

    }

    @Override
    public void onDetach(BaseView view) {

    }

    @Override
    public void onData(Object obj) {

    }

    /**
     * Marks the bundle as carrying the input param under handle_type and stores the current query
     * under param, the key that applyParamBundle reads back.
     */
    public Bundle buildSaveBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(this.HANDLE_TYPE_KEY, this.INPUT_PARAM_KEY);
        bundle.putParcelable("param", routeSearchParam);
        return bundle;
    }

    public void clearHistoryRecords() {
        FavoriteManager history = FavoriteManager.getInstance();
        if (history != null) {
            history.clearHistory();
        }
    }

    /**
     * Registers an observer on this controller itself, whereas addRouteListener registers this
     * controller on the manager.
     */
    public void registerObserver(Observer observer) {
        addObserver(observer);
    }

    // 注册到路线状态管理器 不要频繁操作
    public void addRouteListener() {
        // The constructor already makes this call, and attachRouteListener makes the same call.
        RouteStateManager.getInstance().addObserver(this);
    }

    // 从路线状态管理器注销
    public void removeRouteListener() {
        // Only removes the registration; releaseRouteState also clears shared manager fields.
        RouteStateManager.getInstance().removeObserver(this);
    }

    /**
     * Called only from the constructor, so after clearSearchParam nothing in this class recreates
     * the query.
     */
    private void ensureSearchParam() {
        if (routeSearchParam == null) {
            routeSearchParam = new RouteSearchParam();
        }
    }

    public RouteSearchParam getCurrentParam() {
        return routeSearchParam;
    }

    // 注册事件
    public void attachRouteListener() {
        RouteStateManager.getInstance().addObserver(this);
    }


    // 注销事件 释放路线状态
    public void releaseRouteState() {
        RouteStateManager.getInstance().removeObserver(this);
        // These fields live on the shared singleton, so clearing them affects every other reader
        // of the manager's suggestions and bus result.
        RouteStateManager.getInstance().startSuggestion = null;
        RouteStateManager.getInstance().endSuggestion = null;
        RouteStateManager.getInstance().busResult = null;
    }

    public void releaseHandler() {
        // Also clears the query, so the null-guarded setters and the copy step in applyHistoryItem
        // do nothing afterwards.
        clearSearchParam();
        resultHandler = null;
    }

    public void setHandler(Handler handler) {
        // Must be set before a result is parsed, because notifyResultHandler sends every message
        // to this handler.
        resultHandler = handler;
    }

    //发送完成消息
    private void sendRouteCompleteMessage() {
        // What value 13 is sent for the finished route plan; it is the only accepted type that is
        // sent without the progress dialog being dismissed first.
        Message.obtain(resultHandler, 13).sendToTarget();
    }

    public void clearSearchParam() {
        routeSearchParam = null;
    }
}
