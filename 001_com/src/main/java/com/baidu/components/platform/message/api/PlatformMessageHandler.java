/*
 * Serves as the engine API that components call to reach the host map app: city and key lookups go
 * straight to the host environment, and search, route, detail and share requests are validated
 * first. Each request then checks connectivity, attaches the caller's callback with an integer
 * type to the SearchResultObserver singleton, and only then issues the matching
 * SearchRequestManager request. init turns a JSON command keyed by "page" into a dialog, a page
 * start, a share or a street view jump. dispatchJson sends "responseData" either to one of three
 * inner handlers or back through init. Small string-cache helpers read and write
 * ComponentDataCache.
 */
package com.baidu.components.platform.message.api;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.event.DiscountHintModel;
import com.baidu.baidumaps.common.jump.SearchParams;
import com.baidu.baidumaps.poi.page.PlaceCommentEditPage;
import com.baidu.baidumaps.poi.page.PlaceDeepDetailPage;
import com.baidu.baidumaps.poi.page.PoiDetailMapPage;
import com.baidu.baidumaps.poi.page.PoiListPage;
import com.baidu.baidumaps.poi.page.PoiScenesPage;
import com.baidu.baidumaps.route.util.RouteResultUtils;
import com.baidu.components.platform.api.ComponentCallback;
import com.baidu.components.platform.api.PageNavigator;
import com.baidu.components.platform.api.ServiceConstants;
import com.baidu.components.platform.manager.ComponentConstants;
import com.baidu.components.platform.manager.ComponentManager;
import com.baidu.components.platform.manager.cache.ComponentDataCache;
import com.baidu.components.platform.manager.component.ComponentConfig;
import com.baidu.components.platform.manager.launch.template.view.PoiHeaderTemplate;
import com.baidu.components.platform.manager.util.Logger;
import com.baidu.components.platform.manager.util.StringHelper;
import com.baidu.components.platform.message.api.model.CallbackHolder;
import com.baidu.components.platform.message.command.PoiSearchCommand;
import com.baidu.components.street.helper.SchemeRouter;
import com.baidu.components.uploadpic.fragment.ChoosePhotoFragment;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.mapview.MapStatusSource;
import com.baidu.mapframework.common.mapview.MapStatusSourceImpl;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.common.search.RouteSearchParam;
import com.baidu.mapframework.common.util.AccountUtils;
import com.baidu.mapframework.common.util.ShareHelper;
import com.baidu.mapframework.host.HostEnvironment;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.location.LocationListener2;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.mapframework.query.CityKeywordSearchTask;
import com.baidu.mapframework.query.KeywordAreaSearchTask;
import com.baidu.mapframework.query.ReverseGeocodeTask;
import com.baidu.mapframework.query.RouteInfoTask;
import com.baidu.mapframework.query.RoutePlanSearchWrapper;
import com.baidu.mapframework.query.SearchRequestManager;
import com.baidu.mapframework.query.TransitRouteTask;
import com.baidu.mapframework.query.UidQueryTask;
import com.baidu.mapframework.query.UidTask;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.platform.comapi.geo.GeoPoint;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.map.MapStatus;
import com.baidu.platform.comapi.parser.NameTag;
import com.baidu.platform.comapi.parser.NavigationParam;
import com.baidu.platform.comapi.parser.PlaceResult;
import com.baidu.platform.comapi.statistics.StatisticsManager;
import com.baidu.platform.comjni.tools.JNITools;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * Holds no per-request state of its own: every request reads live map status, location or
 * preferences when it runs, and hands its result path to the callback registered with
 * SearchResultObserver.
 */
public class PlatformMessageHandler
implements ComponentConstants,
EngineApi {
    /**
     * Lazily created singleton shared by every caller of getInstance; destroy does not clear it,
     * so a later getInstance call reuses the same object.
     */
    private static PlatformMessageHandler instance = null;
    private final String keySuffix = "abc__bbd";

    /**
     * Creates the handler on first use and returns the same object afterwards. It does this with a
     * plain null check and no locking.
     */
    public static EngineApi getInstance() {
        if (instance == null) {
            instance = new PlatformMessageHandler();
        }
        // Touches the observer singleton on every call, not only the first, so the observer exists
        // before any request method attaches a callback to it.
        SearchResultObserver.getInstance();
        return instance;
    }

    /**
     * Only unregisters the observer; the handler instance stays in place for later getInstance
     * calls.
     */
    public static void destroy() {
        SearchResultObserver.getInstance().unregister();
    }

    @Override
    public String getCurrentCity() {
        return HostEnvironment.getInstance().getCurrentCity();
    }

    @Override
    public String getCityId() {
        return HostEnvironment.getInstance().getCityId();
    }

    @Override
    public String getDefaultKey() {
        return HostEnvironment.getInstance().getDefaultKey();
    }

    @Override
    public void startQuery(String keyWord, ComponentCallback mCallback) {
    }

    /**
     * Starts a reverse geocode of the user's current position. It needs a non-null callback and
     * must pass both the data-network check and the location-network check. A failed check has
     * already toasted and sent a NetError to the callback.
     */
    @Override
    public void registerCallback(ComponentCallback mCallback) {
        if (mCallback != null && this.checkNetwork(mCallback) && this.checkLocateNetwork(mCallback)) {
            // Type 11 is attached before the request runs, the same order every request method
            // here follows.
            this.notifyCallback(mCallback, 11);
            // If location is unavailable the Point keeps its initial coordinates, and the geocode
            // still runs with them. The longitude and latitude are cast to int, dropping any
            // fraction.
            Point pt = new Point();
            if (LocationManager2.getInstance().isLocationAvailable()) {
                pt.x = (int)LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).longitude;
                pt.y = (int)LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude;
            }
            SearchRequestManager.getInstance().runReverseGeocode(new ReverseGeocodeTask(pt, new Bundle()));
        }
    }

    /**
     * Reverse-geocodes a caller-supplied point instead of the user's position. A null callback
     * only toasts. A null center toasts and also reports ArgsError to the callback. This path
     * checks only the data network, not the location network.
     */
    @Override
    public void execute(Point center, ComponentCallback mCallback) {
        if (mCallback == null) {
            MessageToast.show(appContext, "调用接口参数有误");
            return;
        }
        if (center == null) {
            MessageToast.show(appContext, "调用接口参数有误");
            mCallback.onMessageWithCallback("调用接口参数有误", EngineApi.ErrorCode.ArgsError);
            return;
        }
        if (this.checkNetwork(mCallback)) {
            this.notifyCallback(mCallback, 11);
            Bundle bundle = new Bundle();
            bundle.putString("bt", "2");
            SearchRequestManager.getInstance().runReverseGeocode(new ReverseGeocodeTask(center, bundle));
        }
    }

    /**
     * Runs a single keyword search in a square around a point. An empty keyword falls back to
     * ComponentConfig.searchKey, and if that is empty too the callback gets ArgsError. A null
     * point becomes the map center, a radius of zero or less becomes 1000, and a negative page
     * size becomes 0.
     */
    @Override
    public void startSearchWithFlag(String keyWord, String uid, int pageSize, GeoPoint optPoint, int radius, ComponentCallback mCallback) {
        if (mCallback != null) {
            // The fallback applies only when the configured key is non-empty. Otherwise keyWord
            // stays empty, and the next check reports ArgsError.
            if (TextUtils.isEmpty((CharSequence)keyWord) && !TextUtils.isEmpty((CharSequence)ComponentConfig.searchKey)) {
                keyWord = ComponentConfig.searchKey;
            }
            if (StringHelper.isEmpty((CharSequence)keyWord)) {
                mCallback.onMessageWithCallback("调用接口参数有误", EngineApi.ErrorCode.ArgsError);
            } else if (this.checkNetwork(mCallback)) {
                Point pt = null;
                if (optPoint == null) {
                    optPoint = MapStatusSourceImpl.getInstance().getCenter();
                }
                if (radius <= 0) {
                    radius = 1000;
                }
                if (pageSize < 0) {
                    pageSize = 0;
                }
                // Attached as type 1 before the search object is built and run.
                this.notifyCallback(mCallback, 1);
                // The bound is a square of side 2*radius in the same integer units as the E6
                // coordinates. Example: center (116400000, 39900000) with radius 0 becomes radius
                // 1000, giving corners (116399000, 39899000) and (116401000, 39901000).
                MapBound searchBound = new MapBound();
                searchBound.leftBottomPt = new Point(optPoint.getLongitudeE6() - radius, optPoint.getLatitudeE6() - radius);
                searchBound.rightTopPt = new Point(optPoint.getLongitudeE6() + radius, optPoint.getLatitudeE6() + radius);
                pt = new Point(optPoint.getLongitudeE6(), optPoint.getLatitudeE6());
                int level = (int)MapStatusSourceImpl.getInstance().getLevel();
                // With no uid the task gets the string "0" in the uid position. Both branches pass
                // the current map level, read again from the map status.
                if (StringHelper.isEmpty((CharSequence)uid)) {
                    SearchRequestManager.getInstance().runOneSearch(new CityKeywordSearchTask(keyWord, "0", pageSize, searchBound, (int)MapStatusSourceImpl.getInstance().getLevel(), pt, null));
                } else {
                    SearchRequestManager.getInstance().runOneSearch(new CityKeywordSearchTask(keyWord, uid, pageSize, searchBound, level, pt, null));
                }
            }
        }
    }

    /**
     * Runs an area keyword search that sends two bounds: the visible map bounds as the search
     * bound, and a square around a point as the location bound. The point is optPoint, or a sticky
     * discount hint for two special keywords. Unlike startSearchWithFlag, this method needs both
     * network checks and has no keyword fallback.
     */
    @Override
    public void startSearch(String keyWord, GeoPoint optPoint, int radius, int pageSize, Map<String, Object> params, ComponentCallback mCallback) {
        if (mCallback != null) {
            if (StringHelper.isEmpty((CharSequence)keyWord)) {
                mCallback.onMessageWithCallback("调用接口参数有误", EngineApi.ErrorCode.ArgsError);
            } else if (this.checkNetwork(mCallback) && this.checkLocateNetwork(mCallback)) {
                // The same defaults as startSearchWithFlag apply: map center for a null point,
                // 1000 for a radius of zero or less, 0 for a negative page size.
                if (optPoint == null) {
                    optPoint = MapStatusSourceImpl.getInstance().getCenter();
                }
                if (radius <= 0) {
                    radius = 1000;
                }
                if (pageSize < 0) {
                    pageSize = 0;
                }
                this.notifyCallback(mCallback, 1);
                MapStatusSource mapStatus = MapStatusSourceImpl.getInstance();
                // The roaming city id and the current map level go into the task alongside the two
                // bounds.
                int cityId = mapStatus.getRoamCityId();
                MapStatus status = mapStatus.getMapStatus();
                MapBound searchBound = new MapBound();
                // The float map bounds are truncated to int to build the visible-area search
                // bound.
                searchBound.leftBottomPt = new Point((int)status.bound.left, (int)status.bound.bottom);
                searchBound.rightTopPt = new Point((int)status.bound.right, (int)status.bound.top);
                int level = (int)status.level;
                MapBound locBound = new MapBound();
                // Reads the sticky event without removing it, so the hint object stays registered
                // on the default EventBus and can be read again by later searches.
                DiscountHintModel mDiscountHintModel = (DiscountHintModel)EventBus.getDefault().getStickyEvent(DiscountHintModel.class);
                int x;
                int y;
                // For the group-buy keyword literal, a positive groupon count with showPrice set
                // replaces the center and radius with the hint's position and radius. Zeroing
                // groupon consumes the hint, so a second identical search falls back to optPoint
                // until the count is set again.
                if ("团购".equals(keyWord) && null != mDiscountHintModel && mDiscountHintModel.groupon > 0 && mDiscountHintModel.showPrice) {
                    x = mDiscountHintModel.position.x;
                    y = mDiscountHintModel.position.y;
                    radius = mDiscountHintModel.r;
                    mDiscountHintModel.groupon = 0;
                } else if ("优惠".equals(keyWord) && null != mDiscountHintModel && mDiscountHintModel.num > 0 && mDiscountHintModel.showNum) {
                    x = mDiscountHintModel.position.x;
                    y = mDiscountHintModel.position.y;
                    radius = mDiscountHintModel.r;
                    mDiscountHintModel.num = 0;
                } else {
                    x = optPoint.getLongitudeE6();
                    y = optPoint.getLatitudeE6();
                }
                // The location bound uses whichever center and radius were chosen above. Example:
                // hint position (100, 200) with r 50 gives corners (50, 150) and (150, 250).
                locBound.leftBottomPt = new Point(x - radius, y - radius);
                locBound.rightTopPt = new Point(x + radius, y + radius);
                // The current position defaults to (0, 0) when location is unavailable; it is sent
                // separately from both bounds.
                Point curpt = new Point(0, 0);
                if (LocationManager2.getInstance().isLocationAvailable()) {
                    curpt.x = (int)LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).longitude;
                    curpt.y = (int)LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude;
                }
                KeywordAreaSearchTask areaSearchWrapper = new KeywordAreaSearchTask(keyWord, cityId, pageSize, level, locBound, searchBound, curpt, params);
                SearchRequestManager.getInstance().runAreaSearch(areaSearchWrapper);
            }
        }
    }

    /**
     * Runs a keyword search limited to the visible map area at a fixed level of 15 and page size
     * 0. A null callback only toasts, and an empty keyword toasts and reports ArgsError.
     */
    @Override
    public void requestData(String uid, String keyWord, ComponentCallback mCallback) {
        if (mCallback == null) {
            MessageToast.show(appContext, "调用接口参数有误");
            return;
        }
        if (StringHelper.isEmpty((CharSequence)keyWord)) {
            MessageToast.show(appContext, "调用接口参数有误");
            mCallback.onMessageWithCallback("调用接口参数有误", EngineApi.ErrorCode.ArgsError);
            return;
        }
        if (this.checkNetwork(mCallback)) {
            // An empty uid is replaced with the last located city name from AppPrefs, and that
            // value is passed in the uid position of the search task.
            if (StringHelper.isEmpty((CharSequence)uid)) {
                uid = AppPrefs.getInstance().getLastLocCityName();
            }
            this.notifyCallback(mCallback, 1);
            MapStatusSource mapStatus = MapStatusSourceImpl.getInstance();
            MapStatus status = mapStatus.getMapStatus();
            MapBound searchBound = new MapBound();
            searchBound.leftBottomPt = new Point((int)status.bound.left, (int)status.bound.bottom);
            searchBound.rightTopPt = new Point((int)status.bound.right, (int)status.bound.top);
            // This path reads the location without checking isLocationAvailable first, unlike
            // registerCallback.
            Point pt = new Point();
            pt.x = (int)LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).longitude;
            pt.y = (int)LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude;
            SearchRequestManager.getInstance().runOneSearch(new CityKeywordSearchTask(keyWord, uid, 0, searchBound, 15, pt, null));
        }
    }

    /**
     * Plans a route between two places given by name, both nodes marked with routeType 2, and runs
     * it as a bus route plan with type 10 attached. Both names must be non-empty or the callback
     * gets ArgsError.
     */
    @Override
    public void requestWithParams(String sourceCityName, String destCityName, String requestType, ComponentCallback mCallback) {
        if (mCallback != null) {
            if (StringHelper.isEmpty((CharSequence)destCityName) || StringHelper.isEmpty((CharSequence)sourceCityName)) {
                mCallback.onMessageWithCallback("调用接口参数有误", EngineApi.ErrorCode.ArgsError);
            } else if (this.checkNetwork(mCallback)) {
                // An empty requestType is replaced with the last located city name, and that value
                // is passed as the task's third argument.
                if (StringHelper.isEmpty((CharSequence)requestType)) {
                    requestType = AppPrefs.getInstance().getLastLocCityName();
                }
                this.notifyCallback(mCallback, 10);
                NavigationParam mStartNode = new NavigationParam();
                mStartNode.startName = sourceCityName;
                mStartNode.routeType = 2;
                NavigationParam mEndNode = new NavigationParam();
                mEndNode.startName = destCityName;
                mEndNode.routeType = 2;
                // A fresh RouteSearchParam is used only to supply its default map bound and route
                // flags.
                RouteSearchParam fMRSE = new RouteSearchParam();
                SearchRequestManager.getInstance().runBusRoutePlan(new RouteInfoTask(mStartNode, mEndNode, requestType, fMRSE.mapBound, fMRSE.routeFlags, 3, null));
            }
        }
    }

    /**
     * Plans a route between two places given by name and runs it through runCarRoutePlan as a
     * TransitRouteTask, with type 8 attached. Both names must be non-empty. Empty city names fall
     * back to the last located city name.
     */
    @Override
    public void requestWithRange(String origPt, String destPt, String origStrCity, String destStrCity, ComponentCallback mCallback) {
        if (mCallback == null) return;
        if (StringHelper.isEmpty((CharSequence)destPt) || StringHelper.isEmpty((CharSequence)origPt)) {
            mCallback.onMessageWithCallback("调用接口参数有误", EngineApi.ErrorCode.ArgsError);
            return;
        }
        if (this.checkNetwork(mCallback)) {
            if (StringHelper.isEmpty((CharSequence)destStrCity)) {
                destStrCity = AppPrefs.getInstance().getLastLocCityName();
            }
            if (StringHelper.isEmpty((CharSequence)origStrCity)) {
                origStrCity = AppPrefs.getInstance().getLastLocCityName();
            }
            this.notifyCallback(mCallback, 8);
            RouteSearchParam recommendedRouteSearchParam = new RouteSearchParam();
            // The current city prefers the last located city and uses the origin city only when no
            // located city is stored. Example: located "X" and origin "Y" gives "X"; no stored
            // city and origin "Y" gives "Y".
            recommendedRouteSearchParam.currentCityName = TextUtils.isEmpty(AppPrefs.getInstance().getLastLocCityName()) ? origStrCity : AppPrefs.getInstance().getLastLocCityName();
            recommendedRouteSearchParam.startCityName = origStrCity;
            recommendedRouteSearchParam.endCityName = destStrCity;
            recommendedRouteSearchParam.startNode.startName = origPt;
            recommendedRouteSearchParam.startNode.routeType = 2;
            recommendedRouteSearchParam.endNode.startName = destPt;
            recommendedRouteSearchParam.endNode.routeType = 2;
            SearchRequestManager.getInstance().runCarRoutePlan(new TransitRouteTask(recommendedRouteSearchParam.startNode, recommendedRouteSearchParam.endNode, recommendedRouteSearchParam.currentCityName, recommendedRouteSearchParam.startCityName, recommendedRouteSearchParam.endCityName, recommendedRouteSearchParam.mapBound, recommendedRouteSearchParam.routeFlags, recommendedRouteSearchParam.strategy, 0, null, null));
        }
    }

    /**
     * Has the same validation, city fallbacks and node setup as requestWithRange, but runs a foot
     * route plan wrapped in RoutePlanSearchWrapper and attaches type 9. The task receives no
     * strategy value.
     */
    @Override
    public void requestCity(String origPt, String destPt, String origStrCity, String destStrCity, ComponentCallback mCallback) {
        if (mCallback == null) return;
        if (StringHelper.isEmpty((CharSequence)destPt) || StringHelper.isEmpty((CharSequence)origPt)) {
            mCallback.onMessageWithCallback("调用接口参数有误", EngineApi.ErrorCode.ArgsError);
            return;
        }
        if (this.checkNetwork(mCallback)) {
            if (StringHelper.isEmpty((CharSequence)destStrCity)) {
                destStrCity = AppPrefs.getInstance().getLastLocCityName();
            }
            if (StringHelper.isEmpty((CharSequence)origStrCity)) {
                origStrCity = AppPrefs.getInstance().getLastLocCityName();
            }
            this.notifyCallback(mCallback, 9);
            RouteSearchParam recommendedRouteSearchParam = new RouteSearchParam();
            recommendedRouteSearchParam.currentCityName = TextUtils.isEmpty(AppPrefs.getInstance().getLastLocCityName()) ? origStrCity : AppPrefs.getInstance().getLastLocCityName();
            recommendedRouteSearchParam.startCityName = origStrCity;
            recommendedRouteSearchParam.endCityName = destStrCity;
            recommendedRouteSearchParam.startNode.startName = origPt;
            recommendedRouteSearchParam.startNode.routeType = 2;
            recommendedRouteSearchParam.endNode.startName = destPt;
            recommendedRouteSearchParam.endNode.routeType = 2;
            SearchRequestManager.getInstance().runFootRoutePlan(new RoutePlanSearchWrapper(recommendedRouteSearchParam.startNode, recommendedRouteSearchParam.endNode, recommendedRouteSearchParam.currentCityName, recommendedRouteSearchParam.startCityName, recommendedRouteSearchParam.endCityName, recommendedRouteSearchParam.mapBound, recommendedRouteSearchParam.routeFlags, null));
        }
    }

    /**
     * Requests the detail of one POI by uid with type 6 attached. A null callback only toasts, and
     * an empty uid toasts and reports ArgsError.
     */
    @Override
    public void loadData(String uid, ComponentCallback mCallback) {
        if (mCallback == null) {
            MessageToast.show(appContext, "调用接口参数有误");
            return;
        }
        if (StringHelper.isEmpty((CharSequence)uid)) {
            MessageToast.show(appContext, "调用接口参数有误");
            mCallback.onMessageWithCallback("调用接口参数有误", EngineApi.ErrorCode.ArgsError);
            return;
        }
        if (this.checkNetwork(mCallback)) {
            this.notifyCallback(mCallback, 6);
            SearchRequestManager.getInstance().runPoiDetail(new UidQueryTask(uid, new Bundle()));
        }
    }

    /**
     * Used both for a single number and for the number picked from the multi-number dialog in
     * init.
     */
    private void dialPhone(String tel) {
        HostEnvironment.getInstance().callPhone(tel);
    }

    /**
     * Parses a JSON command and acts on its "page" value. Invalid JSON is logged and ignored, and
     * an empty or unknown page does nothing. Each known branch reads its own keys with
     * optString/optInt, which yield empty strings or 0 for missing keys. Each branch returns on
     * its own missing required field. The context argument is used to start pages and, in share,
     * to build the share helper.
     */
    @Override
    public void init(Context context, String json) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(json);
        }
        catch (JSONException exception) {
            Logger.logInfo(String.valueOf(this.getClass().getSimpleName()) + ":" + exception.toString());
            return;
        }
        String pagename = jsonObj.optString("page");
        if (StringHelper.isEmpty((CharSequence)pagename)) return;
        // A "tel" value containing commas is split into a list the user picks from. Example:
        // "123,456" shows two items, and choosing the second dials "456". A value without commas
        // is dialed directly.
        if (pagename.equals("tel")) {
            String tel = jsonObj.optString("tel");
            if (StringHelper.isEmpty((CharSequence)tel)) return;
            if (tel.contains(",")) {
                try {
                    String strTelNumber = tel;
                    final String[] aryTelNumber = strTelNumber.split(",");
                    // The dialog is built on the component manager's current task rather than the
                    // passed context. Any exception while building or showing it is printed and
                    // swallowed.
                    new AlertDialog.Builder(ComponentManager.getInstance().getCurrentTask()).setTitle("拨打电话").setItems(aryTelNumber, new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PlatformMessageHandler.this.dialPhone(aryTelNumber[which]);
                        }
                    }).show();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                this.dialPhone(tel);
            }
            return;
        } else if (pagename.equals("uploadpic")) {
            String uid = jsonObj.optString("shop_id");
            if (StringHelper.isEmpty((CharSequence)uid)) return;
            String place_type = jsonObj.optString("place_type");
            if (StringHelper.isEmpty((CharSequence)place_type)) {
                place_type = "none_place";
            }
            String bduss = AccountUtils.cachedBduss;
            Bundle bundle = new Bundle();
            bundle.putString("bduss", bduss);
            bundle.putString("shop_id", uid);
            bundle.putString("place_type", place_type);
            TaskManagers.get().startPage(context, ChoosePhotoFragment.class.getName(), bundle);
            return;
        } else if (pagename.equals("comment")) {
            String uid = jsonObj.optString("uid");
            String poiName = jsonObj.optString("poi_name");
            if (StringHelper.isEmpty((CharSequence)uid)) return;
            if (StringHelper.isEmpty((CharSequence)poiName)) return;
            String placename = jsonObj.optString("placename");
            String tel = jsonObj.optString("tel");
            Bundle bundle = new Bundle();
            bundle.putString("uid", uid);
            bundle.putString("placedeepurl", "");
            bundle.putInt("LocX", (int)LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).longitude);
            bundle.putInt("LocY", (int)LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude);
            bundle.putString("placename", placename);
            bundle.putString("poi_name", poiName);
            bundle.putString("tel", tel);
            bundle.putBoolean("defaultStatus", false);
            TaskManagers.get().startPage(context, PlaceCommentEditPage.class.getName(), bundle);
            return;
        } else if (pagename.equals("viewmore")) {
            Bundle bundle = new Bundle();
            MapStatusSource mapStatusSource = MapStatusSourceImpl.getInstance();
            bundle.putInt("com.baidu.map.city_id", mapStatusSource.getRoamCityId());
            MapStatus mapStatus = mapStatusSource.getMapStatus();
            MapBound mapBound = new MapBound();
            mapBound.leftBottomPt = new Point((int)mapStatus.bound.left, (int)mapStatus.bound.bottom);
            mapBound.rightTopPt = new Point((int)mapStatus.bound.right, (int)mapStatus.bound.top);
            bundle.putSerializable("com.baidu.map.map_bounds", mapBound);
            bundle.putFloat("com.baidu.map.level", mapStatus.level);
            TaskManagers.get().startPage(context, PoiScenesPage.class.getName(), bundle);
            return;
        } else if (pagename.equals("nearby")) {
            if (!this.checkNetwork(null) || !this.checkLocateNetwork(null)) return;
            final String query = jsonObj.optString("query");
            JSONObject pointJson = jsonObj.optJSONObject("point");
            if(pointJson == null) return;
            int pointX = pointJson.optInt("x");
            int pointY = pointJson.optInt("y");
            GeoPoint point = new GeoPoint(pointY, pointX);
            if (StringHelper.isEmpty((CharSequence)query)) return;
            // The callback ignores its message and error arguments. When notified, it clears the
            // page stack and opens the POI list with the current visible bounds, level, the centre
            // cached in PoiHeaderTemplate and a 5000 search radius. Errors and close events do
            // nothing.
            ComponentCallback callBackBase = new ComponentCallback(){

                @Override
                public void onMessage(String message) {
                    Bundle bundle = new Bundle();
                    bundle.putString("SearchKey", query);
                    bundle.putInt("PageIndex", 0);
                    bundle.putInt("ResultKey", 1);
                    MapStatus ms = MapStatusSourceImpl.getInstance().getMapStatus();
                    bundle.putInt("LeftBottomPtX", (int)ms.bound.left);
                    bundle.putInt("LeftBottomPtY", (int)ms.bound.bottom);
                    bundle.putInt("RightTopPtX", (int)ms.bound.right);
                    bundle.putInt("RightTopPtY", (int)ms.bound.top);
                    bundle.putInt("MapLevel", (int)ms.level);
                    bundle.putInt("CenterPtX", PoiHeaderTemplate.cachedX);
                    bundle.putInt("CenterPtY", PoiHeaderTemplate.cachedY);
                    bundle.putInt("SearchRadius", 5000);
                    bundle.putBoolean("isNearbySearch", true);
                    TaskManagers.get().clearStack();
                    TaskManagers.get().startPage(context, PoiListPage.class.getName(), bundle);
                }

                @Override
                public void onMessageWithCallback(String message, EngineApi.ErrorCode errCode) {
                }

                @Override
                public void onClose() {
                }
            };
            // The search uses radius 5000 and page size 0 with no extra params, so the list page
            // opens only after the search notifies this callback.
            this.startSearch(query, point, 5000, 0, null, callBackBase);
            return;
        } else if (pagename.equals("groupon") || pagename.equals("sale")) {
            if (!this.checkNetwork(null)) return;
            String url = jsonObj.optString("placedeepurl");
            if (StringHelper.isEmpty((CharSequence)url)) return;
            String placename = jsonObj.optString("placename");
            String uid = jsonObj.optString("uid");
            String tel = jsonObj.optString("tel");
            Bundle bundle = new Bundle();
            bundle.putString("placedeepurl", url);
            bundle.putInt("LocX", (int)LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).longitude);
            bundle.putInt("LocY", (int)LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude);
            bundle.putString("placename", placename);
            bundle.putString("tel", tel);
            bundle.putString("uid", uid);
            bundle.putString("qid", "");
            TaskManagers.get().startPage(context, PlaceDeepDetailPage.class.getName(), bundle);
            return;
        } else if (pagename.equals("share")) {
            String poiId = jsonObj.optString("poi_id");
            String poiName = jsonObj.optString("poi_name");
            final String poiTel = jsonObj.optString("poi_tel");
            final int poiType = jsonObj.optInt("poi_type");
            String poiAddr = jsonObj.optString("poi_address");
            final String poiImgUrl = jsonObj.optString("poi_image_url");
            final int poiX = jsonObj.optInt("poi_loc_x");
            final int poiY = jsonObj.optInt("poi_loc_y");
            if (StringHelper.isEmpty((CharSequence)poiId)) return;
            if (StringHelper.isEmpty((CharSequence)poiName)) return;
            final String uid = poiId;
            final String poiAddress = poiAddr;
            final String poiName2 = poiName;
            ComponentCallback mCallback = new ComponentCallback(){

                @Override
                public void onMessage(String message) {
                    // Reads the share result from the result facade and returns without sharing
                    // when its URL is empty.
                    NameTag nameTagResult = (NameTag)SearchResultFacade.getInstance().getResult(7, 1);
                    String shareUrl = nameTagResult.url;
                    if (StringHelper.isEmpty((CharSequence)shareUrl)) return;
                    // The text is built as: a fixed prefix, the name, an optional station suffix,
                    // a comma and the address if present, then a details label, the URL and a
                    // trailing tag.
                    StringBuilder mShareContent = new StringBuilder(128);
                    Bundle mShareBundle = new Bundle();
                    String mShareSubject = "\u767e\u5ea6\u5730\u56fe";
                    String filepath = "";
                    String address = poiAddress;
                    mShareContent.append("这里是：").append(poiName2);
                    // Type 1 and type 3 each append a station-type suffix to the text and to the
                    // bundled poi_name. Any other type keeps the plain name.
                    switch (poiType) {
                        case 1: {
                            mShareContent.append("-公交车站");
                            mShareBundle.putString("poi_name", String.valueOf(poiName2) + "-公交车站");
                            break;
                        }
                        case 3: {
                            mShareContent.append("-地铁站");
                            mShareBundle.putString("poi_name", String.valueOf(poiName2) + "-地铁站");
                            break;
                        }
                        default: {
                            mShareBundle.putString("poi_name", poiName2);
                        }
                    }
                    mShareBundle.putString("uid", uid);
                    if (!TextUtils.isEmpty((CharSequence)address)) {
                        // The comma goes in only when something follows the bare prefix. Since the
                        // name was checked non-empty, an address normally follows a comma.
                        if (!mShareContent.toString().equals("这里是：")) {
                            mShareContent.append("，");
                        }
                        mShareContent.append(address);
                    }
                    mShareContent.append("，详情：").append(shareUrl).append(" -[百度地图]");
                    mShareBundle.putString("poi_addr", address);
                    mShareBundle.putString("subject", mShareSubject);
                    mShareBundle.putString("content", mShareContent.toString());
                    mShareBundle.putString("filepath", filepath);
                    mShareBundle.putString("img_url", poiImgUrl);
                    mShareBundle.putString("share_url", shareUrl);
                    mShareBundle.putString("tel", poiTel);
                    mShareBundle.putInt("poiX", poiX);
                    mShareBundle.putInt("poiY", poiY);
                    // The ShareHelper gets the command's context and mode 2 along with the filled
                    // bundle; filepath is always an empty string.
                    ShareHelper mShareTool = new ShareHelper(context, 2);
                    mShareTool.share(mShareBundle);
                }

                @Override
                public void onMessageWithCallback(String message, EngineApi.ErrorCode errCode) {
                }

                @Override
                public void onClose() {
                }
            };
            // Despite its name, cancelRequest is what attaches this callback as type 7 and starts
            // the share URL request for the POI id.
            this.cancelRequest(poiId, mCallback);
            return;
        } else {
            // Any page value not matched above reaches this branch. Anything other than
            // "streetscape", or street view being disabled, ends here without action.
            if (!pagename.equals("streetscape") || !SchemeRouter.getInstance().isStreetEnabled()) return;
            Bundle bundle = new Bundle();
            String uid = jsonObj.optString("poi_id");
            String poiName = jsonObj.optString("poi_name");
            String streetType = jsonObj.optString("poi_street_type");
            int poiX = jsonObj.optInt("poi_loc_x");
            int poiY = jsonObj.optInt("poi_loc_y");
            String indoorPano = jsonObj.optString("poi_indoor_pano");
            String placeName = jsonObj.optString("poi_place_name");
            String phoneNumber = jsonObj.optString("poi_tel");
            String poiWeb = jsonObj.optString("poi_web");
            int movie_film_count = jsonObj.optInt("poi_movie_count");
            bundle.putString("com.baidu.BaiduMap.StreetScape.UID", uid);
            bundle.putString("com.baidu.BaiduMap.StreetScape.TYPE", streetType);
            bundle.putString("com.baidu.BaiduMap.StreetScape.FROM_SOURCE", "com.baidu.BaiduMap.StreetScape.POI");
            bundle.putString("com.baidu.BaiduMap.StreetScape.POI_NAME", poiName);
            bundle.putInt("com.baidu.BaiduMap.StreetScape.POIX", poiX);
            bundle.putInt("com.baidu.BaiduMap.StreetScape.POIY", poiY);
            // Indoor panorama counts as available unless the field is empty or exactly "{}".
            if (TextUtils.isEmpty((CharSequence)indoorPano) || indoorPano.equals("{}")) {
                bundle.putBoolean("com.baidu.BaiduMap.StreetScape.POI_INDOOR_AVAI", false);
            } else {
                bundle.putBoolean("com.baidu.BaiduMap.StreetScape.POI_INDOOR_AVAI", true);
            }
            // Booking phone, booking web and a positive movie count are added only when present,
            // so the target page sees absent keys rather than empty values.
            if (!TextUtils.isEmpty((CharSequence)phoneNumber)) {
                bundle.putString("com.baidu.BaiduMap.StreetScape.POI_BOOK_TEL", phoneNumber);
            }
            if (!TextUtils.isEmpty((CharSequence)poiWeb)) {
                bundle.putString("com.baidu.BaiduMap.StreetScape.POI_BOOK_WEB", poiWeb);
            }
            if (movie_film_count > 0) {
                bundle.putInt("com.baidu.BaiduMap.StreetScape.POI_MOVIE_COUNT", movie_film_count);
            }
            bundle.putString("com.baidu.BaiduMap.StreetScape.POI_BOOK_TYPE", placeName);
            SchemeRouter.getInstance().navigateTo(SchemeRouter.PageType.STREETSCAPE_PAGE, bundle);
            return;
        }
    }

    /**
     * Wraps the callback and its type in a CallbackHolder and attaches it to the observer. A null
     * callback is skipped, so nothing is attached for it.
     */
    private void notifyCallback(ComponentCallback callback, int type) {
        if (callback == null) {
            return;
        }
        CallbackHolder callbackItem = new CallbackHolder();
        callbackItem.setCallback(callback);
        callbackItem.setType(type);
        SearchResultObserver.getInstance().attach(callbackItem);
    }

    /**
     * Builds a JSON summary of the last search for a component. It reads the cached query params
     * for sourceId/acuteKey, adds the current location and roaming city, and fills centre, radius
     * and rank from the current place result and the static fields on PoiSearchCommand. Those
     * static fields are also updated as a side effect.
     */
    @Override
    public String getSearchParam(String sourceId, String acuteKey) {
        // Goes through the EngineApi singleton instead of this, which resolves to the same shared
        // instance.
        String string = PlatformMessageHandler.getInstance().getQueryParam(sourceId, acuteKey);
        JSONObject json = new JSONObject();
        try {
            // A missing cache entry becomes "", which JSONObject rejects. The JSONException is
            // logged and the method returns "{}" because nothing was put yet.
            JSONObject jsonObj = new JSONObject(string == null ? "" : string);
            MapStatusSource mapStatusSource = MapStatusSourceImpl.getInstance();
            int cityId = mapStatusSource.getRoamCityId();
            String searchKey = jsonObj.optString("SearchKey");
            Point myLoc = new Point();
            myLoc.x = (int)LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).longitude;
            myLoc.y = (int)LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude;
            json.put("query", searchKey);
            json.put("location", String.valueOf(myLoc.x) + "," + myLoc.y);
            json.put("region", cityId);
            json.put("PageIndex", jsonObj.optString("PageIndex"));
            boolean isNearbySearch = jsonObj.optBoolean("isNearbySearch");
            json.put("isNearbySearch", isNearbySearch);
            // When there is no place result, no centre fields are written. Radius and rank then
            // come from whatever PoiSearchCommand last held.
            Object poiResultObj = SearchResultFacade.getInstance().getResult(1, 1);
            if (poiResultObj != null) {
                PlaceResult poiResult = (PlaceResult)poiResultObj;
                // 21 marks a search around the user's location
                boolean isUserLocation = poiResult.pageSize == 21;
                json.put("isUserLocation", isUserLocation);
                json.put("isNearby", poiResult.pageSize == 21 ? "1" : "0");
                if (StringHelper.isEmpty((CharSequence)searchKey)) {
                    searchKey = poiResult.keyword;
                }
                json.put("query", searchKey);
                if (poiResult.pageSize == 21) {
                    // getString throws if CenterPtX or CenterPtY is absent. The catch then returns
                    // the fields written so far and skips radius and center_rank.
                    String center_x = jsonObj.getString("CenterPtX");
                    String center_y = jsonObj.getString("CenterPtY");
                    // An empty cached centre falls back to the user's location. Either way, the
                    // chosen value is stored in lastCenterX/lastCenterY, which PoiDetailHandler
                    // later passes on.
                    if (StringHelper.isEmpty((CharSequence)center_x)) {
                        json.put("center_x", myLoc.x);
                        PoiSearchCommand.lastCenterX = myLoc.x;
                    } else {
                        json.put("center_x", center_x);
                        PoiSearchCommand.lastCenterX = jsonObj.getInt("CenterPtX");
                    }
                    if (StringHelper.isEmpty((CharSequence)center_y)) {
                        json.put("center_y", myLoc.y);
                        PoiSearchCommand.lastCenterY = myLoc.y;
                    } else {
                        json.put("center_y", center_y);
                        PoiSearchCommand.lastCenterY = jsonObj.getInt("CenterPtY");
                    }
                    if (jsonObj.optBoolean("isNearbySearch")) {
                        PoiSearchCommand.centerRank = 2;
                        PoiSearchCommand.lastRadius = 5000;
                    }
                }
                // For a result whose page size is not 21 and no nearby flag, the centre is the
                // user's location with rank 2 and radius 5000. If the page size is not 21 but the
                // nearby flag is set, neither block runs and no centre is written.
                if (poiResult.pageSize != 21 && !jsonObj.optBoolean("isNearbySearch")) {
                    PoiSearchCommand.centerRank = 2;
                    PoiSearchCommand.lastRadius = 5000;
                    json.put("center_x", myLoc.x);
                    json.put("center_y", myLoc.y);
                }
            }
            // The radius is sent as a string but the rank as an int; both reflect the static
            // fields after the updates above.
            String radius = String.valueOf(PoiSearchCommand.lastRadius);
            System.out.println("API:radius" + radius + " lastRadius" + PoiSearchCommand.lastRadius);
            json.put("radius", radius);
            json.put("center_rank", PoiSearchCommand.centerRank);
        }
        catch (JSONException e) {
            Logger.logVerbose(e.toString());
        }
        return json.toString();
    }

    /**
     * Reads the cache slot keyed by sourceId and acuteKey exactly as given; saveData writes the
     * same slot.
     */
    @Override
    public String getQueryParam(String sourceId, String acuteKey) {
        return ComponentDataCache.getInstance().getValue(sourceId, acuteKey);
    }

    @Override
    public void saveData(String sourceId, String acuteKey, String keyWord) {
        ComponentDataCache.getInstance().putValue(sourceId, acuteKey, keyWord);
    }

    /**
     * Uses a separate slot formed by appending the literal suffix to acuteKey. Example: key "k"
     * reads "kabc__bbd", and a null key becomes "nullabc__bbd" through String.valueOf.
     */
    @Override
    public String getSearchResult(String sourceId, String acuteKey) {
        return ComponentDataCache.getInstance().getValue(sourceId, String.valueOf(acuteKey) + "abc__bbd");
    }

    /**
     * Despite its name, this writes keyWord into the suffixed slot that getSearchResult reads; it
     * does not delete anything.
     */
    @Override
    public void removeData(String sourceId, String acuteKey, String keyWord) {
        ComponentDataCache.getInstance().putValue(sourceId, String.valueOf(acuteKey) + "abc__bbd", keyWord);
    }

    /**
     * Attaches the callback as type 7 and requests the share URL for the POI whose uid is passed
     * as keyWord. It is used this way by the share branch of init.
     */
    @Override
    public void cancelRequest(String keyWord, ComponentCallback mCallback) {
        if (this.checkNetwork(mCallback)) {
            this.notifyCallback(mCallback, 7);
            SearchRequestManager.getInstance().runPoiDetailShareUrl(new UidTask(keyWord));
        }
    }

    /**
     * Returns false when the host reports no network. A failure always toasts; it calls the
     * callback with NetError only when one is given, which is why init can pass null.
     */
    private boolean checkNetwork(ComponentCallback callback) {
        boolean ret = true;
        if (!HostEnvironment.getInstance().isNetworkAvailable()) {
            MessageToast.show(appContext, appContext.getResources().getString(R.string.component_radar_tips_net_fail));
            if (callback != null) {
                callback.onMessageWithCallback(appContext.getResources().getString(R.string.component_radar_tips_net_fail), EngineApi.ErrorCode.NetError);
            }
            ret = false;
        }
        return ret;
    }

    /**
     * Same pattern as checkNetwork, but for the host's location network check and its own message;
     * it also reports NetError.
     */
    private boolean checkLocateNetwork(ComponentCallback callback) {
        boolean ret = true;
        if (!HostEnvironment.getInstance().isLocateNetworkAvailable()) {
            MessageToast.show(appContext, appContext.getResources().getString(R.string.locate_network_error));
            if (callback != null) {
                callback.onMessageWithCallback(appContext.getResources().getString(R.string.locate_network_error), EngineApi.ErrorCode.NetError);
            }
            ret = false;
        }
        return ret;
    }

    /**
     * Routes a response object. If responseData has a "param" object and its path matches one of
     * three page names (ignoring case), the matching inner handler runs. Otherwise the whole
     * responseData is serialised and fed to init with the current task as context.
     */
    @Override
    public void dispatchJson(JSONObject jsonObject) {
        if(jsonObject == null) return;
        try {
           // getJSONObject throws when responseData is missing or not an object. The catch prints
           // the exception and the method returns without doing anything.
           JSONObject responseDataJsonObj = jsonObject.getJSONObject("responseData");
           if(responseDataJsonObj == null) return;
           String path = responseDataJsonObj.optString("path");
           if(responseDataJsonObj.has("param")) {
               JSONObject params = responseDataJsonObj.getJSONObject("param");
               if(!TextUtils.isEmpty(path) && path.equalsIgnoreCase("RouteSearchPage")) {
                   new RouteSearchHandler().handle(params);
                   return;
               } else if(!TextUtils.isEmpty(path) && path.equalsIgnoreCase("NearbyPage")) {
                   new NearbyHandler().handle(params);
                   return;
               } else if(!TextUtils.isEmpty(path) && path.equalsIgnoreCase("PoiDetailMapPage")) {
                   new PoiDetailHandler().handle(params);
                   return;
               }
           }
           // This fallback also runs when "param" exists but the path matches none of the three
           // handler names.
           String responseData = responseDataJsonObj.toString();
           this.init(ComponentManager.getInstance().getCurrentTask(), responseData);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Converts a geo string into a point through the JNI tool, using a Bundle as the exchange: the
     * input goes under "strkey" and the result is read from "ptx"/"pty". An empty input returns a
     * newly created Point without calling JNI.
     */
    @Override
    public Point getCachedResult(String srcEnter) {
        Point point = new Point();

        if (TextUtils.isEmpty(srcEnter))
            return point;

        Bundle strGeo = new Bundle();
        strGeo.putString("strkey", srcEnter);

        // The native call fills the same Bundle it is given, so the coordinates must be read back
        // from strGeo after it returns.
        JNITools.TransGeoStr2Pt(strGeo);
        int srcx = strGeo.getInt("ptx");
        int srcy = strGeo.getInt("pty");

        point.x = srcx;
        point.y = srcy;

        return point;
    }


    /**
     * Opens the POI detail map page from response params. SearchType defaults to 11, poiindex and
     * PageIndex default to 0, and the centre comes from the values getSearchParam last stored in
     * PoiSearchCommand.
     */
    class PoiDetailHandler {
        void handle(JSONObject params) {
            Bundle arguments = new Bundle();
            arguments.putBoolean("ispoilist", true);
            arguments.putInt("SearchType", params.optInt("SearchType", 11));
            arguments.putBoolean("fromjson", true);
            // JsonData is stored once here, then may be overwritten by fillGeoInJson with a
            // version that includes the added geo string.
            String jsondata = params.optString("JsonData", "");
            arguments.putString("JsonData", jsondata);
            int nSearchType = params.optInt("SearchType", 11);
            fillGeoInJson(arguments, jsondata, nSearchType);
            arguments.putString("SearchKey", params.optString("SearchKey", ""));
            arguments.putInt("poiindex", params.optInt("poiindex", 0));
            arguments.putInt("PageIndex", params.optInt("PageIndex", 0));
            arguments.putInt("CenterPtX", PoiSearchCommand.lastCenterX);
            arguments.putInt("CenterPtY", PoiSearchCommand.lastCenterY);
            PageNavigator.navigateMapPage(PoiDetailMapPage.class, arguments);
        }

        /**
         * 搜索类型为6时,JsonData中可能没输出geo字段，需要补上
         * 
         * @param data
         *            写回JsonData的参数
         * @param jsonData
         *            原始数据
         * @param nSearchType
         *            搜索类型
         */
        private void fillGeoInJson(Bundle data, String jsonData, int nSearchType) {

            // Any other search type leaves the Bundle's JsonData exactly as first stored.
            if (nSearchType != 6) {
                return;
            }
            try {
                JSONObject mainObject = new JSONObject(jsonData);
                JSONObject base = mainObject.optJSONObject("baseinfo");
                // An existing non-empty geo string means nothing needs filling, and the original
                // JsonData is kept.
                String geo = base.optString("geo", "");
                if (!TextUtils.isEmpty(geo))
                    return;

                JSONObject point = base.optJSONObject("point");
                long x = point.optLong("x", 0);
                long y = point.optLong("y", 0);
                Bundle strGeo = new Bundle();
                strGeo.putLong("ptx", x);
                strGeo.putLong("pty", y);

                // The point from baseinfo, with x and y defaulting to 0, is converted by JNI into
                // a geo string read back under "strkey". The string is written into baseinfo and
                // the whole JSON is re-serialised into JsonData. A parse failure is printed and
                // leaves JsonData unchanged.
                JNITools.TransPt2GeoStr(strGeo);
                String strKey = strGeo.getString("strkey");
                base.put("geo", strKey);
                mainObject.put("baseinfo", base);
                data.putString("JsonData", mainObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs a statistics action and opens the nearby page centred on the given POI; the same x/y go
     * into both the centre and poi keys.
     */
    class NearbyHandler {
        void handle(JSONObject params) {
            StatisticsManager.getInstance().sendStatAction("scnd_find_clk");
            if (params != null) {
                int cityId = params.optInt("CityId");
                String keyword = params.optString("NearByName");
                int x = params.optInt("poiX");
                int y = params.optInt("poiY");
                Bundle args = new Bundle();
                args.putString("wherefrom", "poipoint");
                args.putString("NearByName", keyword);
                args.putInt("CityId", cityId);
                args.putInt("CenterPtX", x);
                args.putInt("poiX", x);
                args.putInt("CenterPtY", y);
                args.putInt("poiY", y);
                // The user's location is added only when available, so the target page may receive
                // no LocX/LocY keys.
                if (LocationManager2.getInstance().isLocationAvailable()) {
                    args.putInt("LocX", (int)LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).longitude);
                    args.putInt("LocY", (int)LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude);
                }
                PageNavigator.navigateMapPage(ServiceConstants.PageClasses.nearbyPage, args);
            }
        }
    }

    /**
     * Logs a statistics action, then finds the POI in the current place result whose uid equals
     * poi_uid, taking the first match. It opens route search from the user's location to that POI.
     * If there is no result, no POI list or no match, no page opens.
     */
    class RouteSearchHandler {
        void handle(JSONObject params) {
            StatisticsManager.getInstance().sendStatAction("scnd_go_clk");
            if (params != null) {
                PlaceResult result = (PlaceResult)SearchResultFacade.getInstance().getResult(1, 1);
                if (result == null) return;
                if (result.getPoiInfo() == null) return;
                PlaceResult.PlaceItem poiInfo = null;
                String uid = params.optString("poi_uid");
                for (PlaceResult.PlaceItem pi : result.getPoiInfo()) {
                    if (pi == null || !TextUtils.equals(pi.uid, uid)) continue;
                    poiInfo = pi;
                    break;
                }
                if(poiInfo != null) {
                    // The SearchParams object only carries the matched POI's name and point into
                    // the route end node below.
                    SearchParams sParams = new SearchParams();
                    sParams.city = poiInfo.phone;
                    sParams.name = poiInfo.name;
                    sParams.location = poiInfo.point;
                    sParams.tag = poiInfo.address;
                    Bundle bundle = new Bundle();
                    RouteSearchParam fMRSE = new RouteSearchParam();
                    // Strategy 3 and route flags 12 are fixed for this entry. The start node is
                    // labelled with the "my location" string resource, and its coordinates are set
                    // only when location is available.
                    fMRSE.strategy = 3;
                    fMRSE.routeFlags = 12;
                    fMRSE.startNode.routeType = 1;
                    fMRSE.startNode.startName = PlatformMessageHandler.appContext.getResources().getString(R.string.nav_text_mylocation);
                    if (LocationManager2.getInstance().isLocationAvailable()) {
                        fMRSE.startNode.point.x = (int)LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).longitude;
                        fMRSE.startNode.point.y = (int)LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude;
                    }
                    // The current map zoom level is stored in the param's mode field before it is
                    // sent.
                    fMRSE.mode = RouteResultUtils.getMapZoomLevel();
                    fMRSE.endNode.routeType = 2;
                    fMRSE.endNode.startName = sParams.name;
                    // The end node's routeType ends up as 1 because this assignment follows the
                    // earlier one. The node is located by the POI's point, not by name.
                    fMRSE.endNode.routeType = 1;
                    fMRSE.endNode.point.x = sParams.location.x;
                    fMRSE.endNode.point.y = sParams.location.y;
                    // The whole RouteSearchParam is passed as a Parcelable under "param" to the
                    // route search page.
                    bundle.putParcelable("param", fMRSE);
                    PageNavigator.navigateMapPage(ServiceConstants.PageClasses.routeSearchPage, bundle);
                }
            }
        }
    }
}
