/*
 * Holds route-search state in one lazily created instance: the current search parameters, the
 * parsed result of each search type with its raw JSON, start and end suggestions, and display
 * lists and indexes. Each search method takes a RouteSearchParam, builds a task from its fields,
 * hands it to SearchRequestManager and returns whether the task was accepted. When a response
 * arrives, parseResult parses the JSON into the field for that search type and, if asked, writes
 * endpoints, indexes and options back into a parameter object. The isStart flag left by
 * searchSuggestion decides whether the next suggestion response fills startSuggestion or
 * endSuggestion. release drops the instance, so the next getInstance starts empty.
 */
package com.baidu.baidumaps.route.manager;

import com.baidu.baidumaps.route.util.RouteResultUtils;
import com.baidu.mapframework.common.search.RouteSearchParam;
import com.baidu.mapframework.location.LocationListener2;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.query.KeywordSearchWrapper;
import com.baidu.mapframework.query.ResetTask;
import com.baidu.mapframework.query.RoutePlanSearchWrapper;
import com.baidu.mapframework.query.RouteInfoTask;
import com.baidu.mapframework.query.SearchRequestManager;
import com.baidu.mapframework.query.TransitRouteTask;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.parser.AddressComponents;
import com.baidu.platform.comapi.parser.BusRouteInfo;
import com.baidu.platform.comapi.parser.CityResult;
import com.baidu.platform.comapi.parser.JsonResultParser;
import com.baidu.platform.comapi.parser.NameTag;
import com.baidu.platform.comapi.parser.RouteResult;
import com.baidu.platform.comapi.parser.RouteSearchResult;
import com.baidu.platform.comapi.parser.RouteSummary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observer;

/**
 * 管理路径搜索中使用过的各个数据对象的集合。
 * 
 * 各搜索结果及其原始数据存储在此单例中，单例被释放时一并清空。
 */
public class RouteStateManager {
    /**
     * Created by getInstance and set back to null by release.
     */
    private static RouteStateManager instance = null;
    /**
     * Parameters of the latest search, replaced by reference in searchRoute, searchRealtimeRoute
     * and searchRouteByCodes and read by sendRouteRequest.
     */
    private RouteSearchParam searchParam = null;
    // 搜索结果共享
    public AddressComponents startSuggestion = null;
    public AddressComponents endSuggestion = null;
    /**
     * Chooses which suggestion field the next type-13 parse fills; set by searchSuggestion and
     * reset to true by release.
     */
    private boolean isStart = true;
    /**
     * Each parsed result is set to null when its parse fails. The Json strings keep the raw text
     * of the last successful parse for types 8, 9 and 10.
     */
    public BusRouteInfo busResult = null;
    public CityResult drivingResult = null;
    public RouteSearchResult rideResult = null;
    public String rideJson = null;
    public RouteResult transitResult = null;
    public String transitJson = null;
    public RouteSummary walkResult = null;
    public String walkJson = null;
    public NameTag shareLink = null;
    /**
     * Filled from SearchResultFacade.getLastError() when parseResult handles search type 0.
     */
    public int defaultCityId = 0;

    /**
     * The bus and segment indexes are plain stored values with no checks on range.
     */
    public int getBusIndex() {
        return busIndex;
    }

    public void setBusIndex(int busIndex) {
        this.busIndex = busIndex;
    }

    public int getSegmentIndex() {
        return segmentIndex;
    }

    public void setSegmentIndex(int segmentIndex) {
        this.segmentIndex = segmentIndex;
    }

    public RouteSearchParam getRouteParam() {
        return routeParam;
    }

    /**
     * Resets the manager's own routeParam and copies the argument into it instead of keeping the
     * caller's reference, so getRouteParam keeps returning the same object.
     */
    public void setRouteParam(RouteSearchParam mRouteSearchParam) {
        routeParam.reset();
        routeParam.copyFrom(mRouteSearchParam);
    }

    public ArrayList<HashMap<String, Object>> getTitleListItems() {
        return titleListItems;
    }

    public void setTitleListItems(
            ArrayList<HashMap<String, Object>> titleListItems) {
        // Clears and refills the existing list so references from the getter stay current; passing
        // in the list returned by the getter leaves it empty, because it is cleared before the
        // copy.
        this.titleListItems.clear();
        this.titleListItems.addAll(titleListItems);
    }

    public ArrayList<ArrayList<HashMap<String, Object>>> getSegmentInfoListItems() {
        return segmentInfoListItems;
    }

    public void setSegmentInfoListItems(
            ArrayList<ArrayList<HashMap<String, Object>>> segmentInfoListItems) {
        // Same clear-then-copy as setTitleListItems, and the same rule holds for the line and
        // station name lists below.
        this.segmentInfoListItems.clear();
        this.segmentInfoListItems.addAll(segmentInfoListItems);
    }

    public ArrayList<String[]> getLineNames() {
        return lineNames;
    }

    public void setLineNames(ArrayList<String[]> lineNames) {
        this.lineNames.clear();
        this.lineNames.addAll(lineNames);
    }

    public ArrayList<String[]> getStationNames() {
        return stationNames;
    }

    public void setStationNames(ArrayList<String[]> stationNames) {
        this.stationNames.clear();
        this.stationNames.addAll(stationNames);
    }

    /**
     * release does not reset the indexes and lists declared here; they go with the discarded
     * instance, and the next getInstance starts with fresh empty ones.
     */
    private int busIndex = 0;
    private int segmentIndex = 0;
    private ArrayList<HashMap<String, Object>> titleListItems = new ArrayList<HashMap<String, Object>>();
    private ArrayList<ArrayList<HashMap<String, Object>>> segmentInfoListItems = new ArrayList<ArrayList<HashMap<String, Object>>>();
    /**
     * Kept apart from searchParam: this object is filled only by copying in setRouteParam.
     */
    private RouteSearchParam routeParam = new RouteSearchParam();
    private ArrayList<String[]> lineNames = new ArrayList<String[]>();
    private ArrayList<String[]> stationNames = new ArrayList<String[]>();

    /**
     * Creates the instance on first use and again on the first use after release.
     */
    public static RouteStateManager getInstance() {
        if (instance == null) {
            instance = new RouteStateManager();
        }

        return instance;
    }

    /**
     * 释放单例并清空其持有的搜索参数和搜索结果。
     */
    public static void release() {
        // Clears the shared fields on the old instance before dropping it, so code still holding
        // that instance sees empty results rather than stale ones.
        if (instance != null) {
            instance.searchParam = null;
            instance.startSuggestion = null;
            instance.endSuggestion = null;
            instance.isStart = true;
            instance.busResult = null;
            instance.drivingResult = null;
            instance.rideResult = null;
            instance.rideJson = null;
            instance.transitResult = null;
            instance.transitJson = null;
            instance.walkResult = null;
            instance.walkJson = null;
            instance.shareLink = null;
            instance.defaultCityId = 0;
            instance = null;
        }
    }

    private RouteStateManager() {
        // searchParam is always null at this point, so each new instance starts with an empty
        // RouteSearchParam, and getSearchParam returns it until a search stores another value.
        if (searchParam == null) {
            searchParam = new RouteSearchParam();
        }
    }

    /**
     * 在搜索结果对象上注册观察者。
     * 
     * @param observer
     */
    public void addObserver(Observer observer) {
        // Observers are registered on SearchResultFacade, not on this manager, so release leaves
        // them registered.
        SearchResultFacade.getInstance().addObserver(observer);
    }

    /**
     * 从搜索结果对象上移除观察者。
     * 
     * @param observer
     */
    public void removeObserver(Observer observer) {
        SearchResultFacade.getInstance().removeObserver(observer);
    }

    public RouteSearchParam getSearchParam() {
        return searchParam;
    }

    /**
     * 保存搜索参数并发起带时间戳的路径规划请求。
     * 
     * @param routeSearchParam
     */
    public boolean searchRealtimeRoute(RouteSearchParam routeSearchParam) {
        // Stores the reference without copying; a null argument is stored and makes
        // sendRouteRequest return false.
        this.searchParam = routeSearchParam;
        return sendRouteRequest(true);
    }

    /**
     * 保存搜索参数并发起带时间戳的路径规划请求。
     * 
     * @param routeSearchParam
     */
    public boolean searchRoute(RouteSearchParam routeSearchParam) {
        // Does the same as searchRealtimeRoute: both store the argument and send the request with
        // the tick written.
        this.searchParam = routeSearchParam;
        return sendRouteRequest(true);
    }

    /**
     * 用当前的搜索参数发起路径规划请求。
     * 
     * @param realtimeData 为 true 时在附加参数中写入时间戳，否则移除
     */
    private boolean sendRouteRequest(boolean realtimeData) {
        // Nothing is sent without parameters, which also covers a null stored by the search
        // methods.
        if (this.searchParam == null) {
            return false;
        }

        if (realtimeData) {
            // Both callers pass true, so each request carries a fresh "tick". The entry is written
            // into the stored object, which is the caller's own parameter object, so the caller's
            // extras map gains it too.
            this.searchParam.extras.put("tick", System.currentTimeMillis());
        } else {
            this.searchParam.extras.remove("tick");
        }

        // mode is sent as its decimal string and the other fields pass through unchanged; the
        // return value is whatever runBusRoutePlan reports.
        return SearchRequestManager.getInstance().runBusRoutePlan(
                new RouteInfoTask(this.searchParam.startNode,
                        this.searchParam.endNode, String
                                .valueOf(this.searchParam.mode),
                        this.searchParam.mapBound, this.searchParam.routeFlags,
                        this.searchParam.strategy, this.searchParam.extras));
    }

    /**
     * 按指定的路线类型发起路径规划请求；编号为 0 时改用对应的名称。
     * 
     * @param routeSearchParam
     * @param vehicle
     */
    public boolean searchRouteByType(RouteSearchParam routeSearchParam,
            int vehicle) {
        if (null == routeSearchParam) {
            return false;
        }

        // For example, mode 0 with a non-empty extraJson sends that string, mode 0 with an empty
        // extraJson sends "0", and mode 4 sends "4" whatever extraJson holds. startIndex is paired
        // with planParam and endIndex with preferenceJson by the same rule.
        String from = routeSearchParam.mode + "";
        if (routeSearchParam.mode == 0
                && routeSearchParam.extraJson != null
                && routeSearchParam.extraJson.length() > 0) {
            from = routeSearchParam.extraJson;
        }

        String to = routeSearchParam.startIndex + "";
        if (routeSearchParam.startIndex == 0
                && routeSearchParam.planParam != null
                && routeSearchParam.planParam.length() > 0) {
            to = routeSearchParam.planParam;
        }

        String option = routeSearchParam.endIndex + "";
        if (routeSearchParam.endIndex == 0
                && routeSearchParam.preferenceJson != null
                && routeSearchParam.preferenceJson.length() > 0) {
            option = routeSearchParam.preferenceJson;
        }

        // vehicle is passed in directly, and unlike searchRoute this method does not store
        // routeSearchParam as searchParam.
        return SearchRequestManager.getInstance().runCarRoutePlan(
                new TransitRouteTask(routeSearchParam.startNode,
                        routeSearchParam.endNode, from, to, option,
                        routeSearchParam.mapBound, routeSearchParam.routeFlags,
                        routeSearchParam.sortType, vehicle,
                        routeSearchParam.viaPoints, routeSearchParam.extras));
    }

    /**
     * 保存搜索参数并以城市编号发起路径规划请求。
     * 
     * @param routeSearchParam
     */
    public boolean searchRouteByCodes(RouteSearchParam routeSearchParam) {
        if (null == routeSearchParam) {
            return false;
        }

        // Stored before the request, unlike in searchRouteByType; here mode, startIndex and
        // endIndex are always sent as decimal strings, with no fallback to the string fields.
        this.searchParam = routeSearchParam;
        return SearchRequestManager.getInstance().runFootRoutePlan(
                new RoutePlanSearchWrapper(routeSearchParam.startNode,
                        routeSearchParam.endNode,
                        String.valueOf(routeSearchParam.mode),
                        String.valueOf(routeSearchParam.startIndex),
                        String.valueOf(routeSearchParam.endIndex),
                        routeSearchParam.mapBound, routeSearchParam.routeFlags,
                        routeSearchParam.extras));
    }

    /**
     * 为起点或终点的关键字发起建议搜索，发起前清空对应的旧结果。
     * 
     * @param routeSearchParam
     * @param isStart
     */
    public boolean searchSuggestion(RouteSearchParam routeSearchParam,
            boolean isStart) {
        if (routeSearchParam == null) {
            return false;
        }

        // The flag and the cleared field change before the keyword check below, so a rejected
        // keyword still clears the old suggestion and changes which field the next type-13 parse
        // fills.
        this.isStart = isStart;
        String city;
        if (isStart) {
            startSuggestion = null;
            // The keyword is read from startName of the chosen node.
            city = routeSearchParam.startNode.startName;
        } else {
            endSuggestion = null;
            city = routeSearchParam.endNode.startName;
        }

        city = city.trim();
        // After trimming, the keyword must be 1 to 99 characters; for example "  " trims to empty
        // and is rejected.
        if ((city.length() == 0) || (city.length() > 99)) {
            return false;
        }
        Point point = null;
        // Without an available location, point stays null and the request goes out without one.
        // Otherwise longitude and latitude are truncated to int, so 116.4 becomes 116.
        if (LocationManager2.getInstance().isLocationAvailable()) {
            int cityId = (int) (LocationManager2.getInstance().getLocation(
                    (LocationListener2.CoordType) null)).longitude;
            int cityLat = (int) (LocationManager2.getInstance().getLocation(
                    (LocationListener2.CoordType) null)).latitude;
            point = new Point(cityId, cityLat);
        }

        return SearchRequestManager.getInstance().runSuggestion(
                new KeywordSearchWrapper(city, routeSearchParam.vehicleType,
                        routeSearchParam.endIndex, routeSearchParam.mapBound,
                        routeSearchParam.routeFlags, point, "1"));
    }

    /**
     * Sends a ResetTask through runCancel and leaves the stored results as they are.
     */
    public void cancelRouteSearch() {
        SearchRequestManager.getInstance().runCancel(new ResetTask());
    }

    /**
     * 按搜索类型解析响应数据，并按需把结果中的起终点等信息回填到搜索参数。
     * 
     * @param json 提供用于解析的原始数据
     * @param searchType 搜索类型
     * @param retrieve 是否需要提取搜索对象到搜索参数
     * @param routeSearchParam 需要回填数据时提供此参数
     */
    public boolean parseResult(String json, int searchType, boolean retrieve, RouteSearchParam routeSearchParam) {
        // Starts false, so a null json with any type other than 0 returns false and changes
        // nothing.
        boolean result = false;
        // Type 0 needs no JSON, because it only reads the last error code. For a type not listed
        // in the switch, result stays true and nothing is stored.
        if (json != null || searchType == 0) {
            result = true;
            switch(searchType) {
            case 0:
                this.defaultCityId = SearchResultFacade.getInstance().getLastError();
                break;
            case 3:
                // Each parse gets a new result object, and the field is set to null on failure.
                this.busResult = new BusRouteInfo();
                result = JsonResultParser.parseRouteSuggest(json, this.busResult);
                if (!result) {
                    this.busResult = null;
                    break;
                } else {
                    // routeSearchParam is dereferenced only when retrieve is true. Values are
                    // copied only when non-blank or non-zero, so the caller's values stay
                    // otherwise.
                    if (retrieve) {
                        if (RouteResultUtils.isNotBlank(this.busResult.startName)) {
                            routeSearchParam.startNode.routeType = 2;
                            routeSearchParam.startNode.startName = this.busResult.startName;
                        }
                        if (RouteResultUtils.isNotBlank(this.busResult.endName)) {
                            routeSearchParam.endNode.routeType = 2;
                            routeSearchParam.endNode.startName = this.busResult.endName;
                        }
                        if (this.busResult.startCityCode != 0) {
                            routeSearchParam.startIndex = this.busResult.startCityCode;
                        }
                        if (this.busResult.endCityCode != 0) {
                            routeSearchParam.endIndex = this.busResult.endCityCode;
                        }
                    }
                
                    break;
                }
            case 2:
                // Type 2 stores a city list, and retrieve has no effect here.
                this.drivingResult = new CityResult();
                result = JsonResultParser.parseCityList(json,this.drivingResult);
                if (!result) {
                    this.drivingResult = null;
                }
                break;
            case 13:
                // The target field depends on the isStart flag left by the last searchSuggestion
                // call, not on the response.
                if (this.isStart) {
                    this.startSuggestion = new AddressComponents();
                    result = JsonResultParser.parseSuggestion(json,
                            this.startSuggestion);
                    if (!result) {
                        this.startSuggestion = null;
                    }
                } else {
                    this.endSuggestion = new AddressComponents();
                    result = JsonResultParser.parseSuggestion(json,
                            this.endSuggestion);
                    if (!result) {
                        this.endSuggestion = null;
                    }
                }
                break;
            case 7:
                // Type 7 fills shareLink; retrieve has no effect here.
                this.shareLink = new NameTag();
                result = JsonResultParser.parseUrlResult(json, this.shareLink);
                if (!result) {
                    this.shareLink = null;
                }
                break;
            case 8:
                // Unlike the other types, an existing RouteResult is parsed into again rather than
                // replaced.
                if (this.transitResult == null) {
                    this.transitResult = new RouteResult();
                }

                result = JsonResultParser.parseDrivingRouteResult(json, this.transitResult);
                if (!result) {
                    this.transitResult = null;
                    break;
                }
                else {
                    this.transitJson = json;
                    if (retrieve) {
                        // The uid and name checks run in this order, so when both are non-blank
                        // routeType ends as 1; with only a uid it stays 2.
                        if (RouteResultUtils.isNotBlank(this.transitResult.getStartNode().uid)) {
                            routeSearchParam.startNode.startName = this.transitResult.getStartNode().uid;
                            routeSearchParam.startNode.routeType = 2;
                        }

                        if (RouteResultUtils.isNotBlank(this.transitResult.getStartNode().name)) {
                            routeSearchParam.startNode.endName = this.transitResult.getStartNode().name;
                            routeSearchParam.startNode.routeType = 1;
                        }
                        
                        if (RouteResultUtils.isNotBlank(this.transitResult.getEndNode().uid)) {
                            routeSearchParam.endNode.startName = this.transitResult.getEndNode().uid;
                            routeSearchParam.endNode.routeType = 2;
                        }

                        if (RouteResultUtils.isNotBlank(this.transitResult.getEndNode().name)) {
                            routeSearchParam.endNode.endName = this.transitResult.getEndNode().name;
                            routeSearchParam.endNode.routeType = 1;
                        }
                        // Only values from -1 to 2 are copied, so 3 leaves sortType unchanged.
                        if ((this.transitResult.trafficLights >= -1) && (this.transitResult.trafficLights <= 2)) {
                            routeSearchParam.sortType = this.transitResult.trafficLights;
                        }
                        // Only positive counts and fees are copied; 0 or below leaves startIndex
                        // and endIndex as they were.
                        if (this.transitResult.tollCount > 0) {
                            routeSearchParam.startIndex = this.transitResult.tollCount;
                        }
                        if (this.transitResult.tollFee > 0) {
                            routeSearchParam.endIndex = this.transitResult.tollFee;
                        }
                        // hasDetail is only ever set to true here and never cleared by this
                        // method.
                        if (this.transitResult.transferCount > 0) {
                            routeSearchParam.hasDetail = true;
                        }
                    } 
                }
                break;
            case 9:
                // Same pattern as type 8, but always with a new object and without the sort type
                // or detail flag.
                this.walkResult = new RouteSummary();
                result = JsonResultParser.parseDrivingRoute(json, this.walkResult);
                if (!result) {
                    this.walkResult = null;
                    break;
                } else {
                    this.walkJson = json;
                    if (retrieve) {
                        if (RouteResultUtils.isNotBlank(this.walkResult.getStartNode().uid)) {
                            routeSearchParam.startNode.startName = this.walkResult.getStartNode().uid;
                            routeSearchParam.startNode.routeType = 2;
                        }
                        if (RouteResultUtils.isNotBlank(this.walkResult.getStartNode().name)) {
                            routeSearchParam.startNode.endName = this.walkResult.getStartNode().name;
                            routeSearchParam.startNode.routeType = 1;
                        }
                        if (RouteResultUtils.isNotBlank(this.walkResult.getEndNode().uid)) {
                            routeSearchParam.endNode.startName = this.walkResult.getEndNode().uid;
                            routeSearchParam.endNode.routeType = 2;
                        }
                        if (RouteResultUtils.isNotBlank(this.walkResult.getEndNode().name)) {
                            routeSearchParam.endNode.endName = this.walkResult.getEndNode().name;
                            routeSearchParam.endNode.routeType = 1;
                        }
                        if (this.walkResult.tollCount > 0) {
                            routeSearchParam.startIndex = this.walkResult.tollCount;
                        }
                        if (this.walkResult.tollFee > 0) {
                            routeSearchParam.endIndex = this.walkResult.tollFee;
                        }
                    }
                
                    break;
                }
            case 10:
                this.rideResult = new RouteSearchResult();
                result = JsonResultParser.parseTransitRoute(json, this.rideResult);
                if (!result) {
                    this.rideResult = null;
                    break;
                } else {
                    this.rideJson = json;
                    if (retrieve) {
                        // url values go to startName and text values to endName. Text is checked
                        // last, so routeType ends as 1 when both are set.
                        if (RouteResultUtils.isNotBlank(this.rideResult.origin.url)) {
                            routeSearchParam.startNode.startName = this.rideResult.origin.url;
                            routeSearchParam.startNode.routeType = 2;
                        }
                        if (RouteResultUtils.isNotBlank(this.rideResult.origin.text)) {
                            routeSearchParam.startNode.endName = this.rideResult.origin.text;
                            routeSearchParam.startNode.routeType = 1;
                        }
                        if (RouteResultUtils.isNotBlank(this.rideResult.destination.url)) {
                            routeSearchParam.endNode.startName = this.rideResult.destination.url;
                            routeSearchParam.endNode.routeType = 2;
                        }
                        if (RouteResultUtils.isNotBlank(this.rideResult.destination.text)) {
                            routeSearchParam.endNode.endName = this.rideResult.destination.text;
                            routeSearchParam.endNode.routeType = 1;
                        }
                        // Only types 3 to 6 become the strategy, and only a positive cityCode
                        // replaces mode.
                        if ((this.rideResult.type >= 3) && (this.rideResult.type <= 6)) {
                            routeSearchParam.strategy = this.rideResult.type;
                        }
                        if (this.rideResult.city.cityCode > 0) {
                            routeSearchParam.mode = this.rideResult.city.cityCode;
                        }
                    }
                
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 交换起点与终点的建议结果。
     */
    public void swapSuggestions() {
        // Swaps by reference and leaves isStart unchanged, so a pending suggestion response still
        // lands in the field chosen when it was requested.
        AddressComponents suggestion = this.startSuggestion;
        this.startSuggestion = this.endSuggestion;
        this.endSuggestion = suggestion;
    }

    /**
     * 清空起点的建议结果。
     */
    public void clearStartSuggestion() {
        // Clears only the stored result; isStart and any pending request are left as they are.
        startSuggestion = null;
    }

    /**
     * 清空终点的建议结果。
     */
    public void clearEndSuggestion() {
        endSuggestion = null;
    }
}
