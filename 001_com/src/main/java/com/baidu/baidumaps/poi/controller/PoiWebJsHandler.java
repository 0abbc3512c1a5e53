/*
 * Links a place-detail web page with native map pages. dispatchJsCall reads command strings from
 * the page. Each command either opens a native page, sends statistics, or posts a Message code
 * through notifyMessage for the hosting page to handle. buildPlaceInfoJs turns the shared
 * placeData into a javascript: call that fills the page. Almost every method reads placeData, and
 * setActivity must run before any method that uses activity. A nearby search starts in searchPoi,
 * which shows a progress dialog; update then handles SearchResultHolder notices by showing an
 * error, opening PoiListPage or sharing, and closes the dialog after each of them.
 */
package com.baidu.baidumaps.poi.controller;

import com.baidu.mapframework.location.LocationListener2;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.baidu.baidumaps.common.util.PicUploadLauncher;
import com.baidu.baidumaps.poi.model.PoiDetailInfo;
import com.baidu.baidumaps.poi.model.PoiStateUtils;
import com.baidu.baidumaps.poi.page.DiscountDetailPage;
import com.baidu.baidumaps.poi.page.GrouponDetailPage;
import com.baidu.baidumaps.poi.page.PlaceDeepDetailPage;
import com.baidu.baidumaps.poi.page.PoiDetailMapPage;
import com.baidu.baidumaps.poi.page.PoiListPage;
import com.baidu.baidumaps.route.page.RouteSearchPage;
import com.baidu.components.street.helper.SchemeRouter;
import com.baidu.mapframework.app.controller.BasePageController;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.mapview.MapStatusSourceImpl;
import com.baidu.mapframework.common.util.AccountUtils;
import com.baidu.mapframework.common.util.ShareHelper;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.mapframework.search.result.SearchResultHolder;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.map.MapStatus;
import com.baidu.platform.comapi.parser.PlaceResult;
import com.baidu.platform.comapi.statistics.StatisticsManager;
import com.baidu.platform.comapi.util.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PoiWebJsHandler extends BasePageController {
    /**
     * Message what-codes posted through notifyMessage; for MSG_JS_CALLBACK the obj is a ready
     * javascript: string, and for MSG_RELAYOUT it is the raw command string.
     */
    public static final int MSG_JS_CALLBACK = 1;
    public static final int MSG_REFRESH = 2;
    public static final int MSG_RELAYOUT = 3;
    public static final int MSG_OPEN_SB_UGC = 4;
    public static final int MSG_POI_CORRECTION = 5;
    public static final int MSG_FAV_STATUS = 6;

    /**
     * When true, every WebLogStat command is written to the debug log before it is parsed.
     */
    private static final boolean DEBUG = true;

    /**
     * Place model shared by every method here; it is created empty in the constructor and filled
     * in by whoever calls getPlaceData.
     */
    private PoiDetailInfo placeData;

    private FragmentActivity activity;

    /**
     * Created lazily by onActivityResult or by the share branch of update, so both paths reuse the
     * same ShareHelper instance.
     */
    private ShareHelper resultDispatcher;

    /**
     * Keyword of the last nearby search started from the web page; openPoiList puts it into the
     * list bundle as SearchKey.
     */
    private String searchKey;

    /**
     * Maps module ids found in placeData.photos to the JSON keys that buildPlaceInfoJs flags with
     * "1"; ids missing from the map are skipped.
     */
    private HashMap<String, String> moduleNameMap;

    public PoiWebJsHandler() {
        placeData = new PoiDetailInfo();
        activity = null;
        resultDispatcher = null;
        searchKey = "";
        moduleNameMap = null;
        // The web page's module ids on the left are renamed to the keys the page expects, so
        // "rebate" becomes "discount" and "life" becomes "movie_book".
        moduleNameMap = new HashMap<String, String>();
        moduleNameMap.put("groupon", "groupon");
        moduleNameMap.put("premium", "premium");
        moduleNameMap.put("rebate", "discount");
        moduleNameMap.put("hotel", "hotel_ota");
        moduleNameMap.put("life", "movie_book");
    }

    public void setActivity(FragmentActivity context) {
        activity = context;
    }

    public PoiDetailInfo getPlaceData() {
        return placeData;
    }

    /**
     * Formats metres as a Chinese distance label (米 = metres, 千米 = kilometres), rounding down at
     * each step. For example, 57 gives "57米", 345 gives "340米", 3000 gives "3千米", 2567 gives
     * "2.5千米" and 12345 gives "12千米".
     */
    public String formatDistance(int nDistance) {
        String strDistance;
        if (nDistance < 100) {
            strDistance = String.format("%d米", nDistance);
        } else if (nDistance < 1000) {
            // Between 100 and 999 metres the value is cut to whole tens: 345/10*10 = 340.
            strDistance = String.format("%d米", (nDistance / 10) * 10);
        } else if (nDistance < 10000) {
            if (nDistance % 1000 == 0) {
                strDistance = String.format("%d千米", nDistance / 1000);
            } else {
                // Keeps one decimal digit by integer math: 2567 gives 2 and (567/100)=5, so
                // "2.5千米"; the digit is truncated, not rounded.
                strDistance = String.format("%d.%d千米", nDistance / 1000,
                        ((nDistance % 1000) / 100));
            }
        } else {
            strDistance = String.format("%d千米", nDistance / 1000);
        }
        return strDistance;
    }

    /**
     * Reads the "shouldLoadAsset" flag from the private "map_pref" preferences and returns true
     * when it has never been set; activity must already be set.
     */
    public boolean getShouldLoadAsset() {
        boolean shouldLoadAsset = activity.getSharedPreferences("map_pref",
                Context.MODE_PRIVATE).getBoolean("shouldLoadAsset", true);
        return shouldLoadAsset;
    }

    public void setShouldLoadAsset(boolean shouldLoadAsset) {
        SharedPreferences.Editor prefsEditor = activity.getSharedPreferences(
                "map_pref", Context.MODE_PRIVATE).edit();
        prefsEditor.putBoolean("shouldLoadAsset", shouldLoadAsset);
        // commit writes the flag synchronously, so a getShouldLoadAsset call made right after this
        // one sees the new value.
        prefsEditor.commit();
    }

    /**
     * Builds a javascript:setPlaceInfo('{...}') call holding a JSON-like object, or "" when
     * placeData.busLineResult is null. The 24 placeholders are filled by position, so each key
     * takes whatever argument sits in its slot. For example, "tel" gets busLineResult.address and
     * "src_name" gets placeData.address. Values are inserted without escaping.
     */
    public String buildPlaceInfoJs() {
        int totalCount = placeData.totalCount;
        int viewCount = placeData.viewCount;
        String jsfunc = "\"name\":\"%s\",\"addr\":\"%s\",\"comment_num\":\"%d\",\"image\":\"%s\",\"uid\":\"%s\""
                + ",\"tel\":\"%s\",\"src_name\":\"%s\",\"overall_rating\":\"%s\",\"price\":\"%s\""
                + ",\"xda_bdx\":\"%d\",\"xda_bdy\":\"%d\",\"xda_ov\":\"%s\",\"xda_m\":\"%s\",\"cuid\":\"%s\",\"xda_ver\":\"%s\"";
        jsfunc += ",\"strategy\":\"%s\",\"qid\":\"%s\",\"from\":\"%s\",\"place_type\":\"%s\",\"is_fav\":\"%d\",\"bduss\":\"%s\"";
        jsfunc += ",\"streetscape\":\"%d\",\"indoor\":\"%d\",\"webviewStat\":\"%s\"";

        // Only busLineResult is checked for null here; the other nullable strings are replaced
        // with "" inside the argument list.
        if (placeData.busLineResult != null) {
            String name;
            // A maxPrice of 1 selects category instead of busLineResult.name as the displayed
            // name; openPoiList makes the same choice for NearByName.
            if (placeData.maxPrice == 1) {
                name = placeData.category;
            } else {
                name = placeData.busLineResult.name;
            }
            jsfunc = String.format(
                    jsfunc,
                    name,
                    placeData.busLineResult.desc,
                    placeData.score,
                    placeData.sourceUrl,
                    placeData.busLineResult.uid,
                    placeData.busLineResult.address != null ? placeData.busLineResult.address
                            : "",
                    placeData.address != null ? placeData.address : "",
                    placeData.imageUrl != null ? placeData.imageUrl : "",
                    placeData.zipCode != null ? placeData.zipCode : "",
                    totalCount,
                    viewCount,
                    DeviceInfo.getInstance().getOsVersion(),
                    DeviceInfo.getInstance().getMbModel(),
                    DeviceInfo.getInstance().getCuid(),
                    DeviceInfo.getInstance().getSoftVersion(),
                    placeData.shortName != null ? placeData.shortName : "",
                    placeData.email != null ? placeData.email : "",
                    placeData.brand != null ? placeData.brand : "",
                    placeData.placeType != null ? placeData.placeType : "",
                    placeData.commentCount, AccountUtils.cachedBduss,
                    getStreetscapeAvailable(), getIndoorAvailable(), "1");

            // Flag each special module of the place for the web page
            if (placeData.photos != null) {
                // Appends one flag per recognised module after the fixed fields. For example,
                // photos ["groupon","rebate","x"] adds ,"groupon":"1","discount":"1" and ignores
                // "x"; a repeated id is appended twice.
                StringBuilder sb = new StringBuilder(jsfunc);
                for (int i = 0; i < placeData.photos.size(); ++i) {
                    if (moduleNameMap.containsKey(placeData.photos.get(i))) {
                        sb.append(",\"");
                        sb.append(moduleNameMap.get(placeData.photos.get(i)));
                        sb.append("\":\"1\"");
                    }
                }
                jsfunc = sb.toString();
            }

            // The braces are added only here, after the module flags, so the flags land inside the
            // same object.
            jsfunc = String.format("javascript:setPlaceInfo('{%s}')", jsfunc);
        } else {
            jsfunc = "";
        }
        return jsfunc;
    }

    /**
     * Returns 1 only when street view is enabled in SchemeRouter and placeData.keyword is
     * non-empty. The streetscape command uses the same keyword test for its indoor flag.
     */
    private int getIndoorAvailable() {
        return SchemeRouter.getInstance().isStreetEnabled()
                && !TextUtils.isEmpty(placeData.keyword) ? 1 : 0;
    }

    /**
     * Returns 1 only when street view is enabled and placeData.resultCount is exactly 1; any other
     * count gives 0.
     */
    private int getStreetscapeAvailable() {
        return SchemeRouter.getInstance().isStreetEnabled()
                && placeData.resultCount == 1 ? 1 : 0;
    }

    /**
     * Sends activity results on to the shared ShareHelper and creates it on first use, so a result
     * can be handled even when no share was started through update.
     */
    public void onActivityResult(Context context, int requestCode,
            int resultCode, Intent data) {
        if (resultDispatcher == null) {
            resultDispatcher = new ShareHelper(TaskManagers.get().getContext(),
                    2);
        }
        resultDispatcher.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens PoiListPage for a finished nearby search centred on the current place with a 5000
     * radius. It packs the search key, the user location, and the current map bounds and level
     * into the bundle. placeData.busLineResult must be non-null, or reading its point fails.
     */
    public void openPoiList(PlaceResult searchResult) {
        Bundle bundle = new Bundle();
        bundle.putString("SearchKey", searchKey);
        bundle.putInt("PageIndex", 0);
        bundle.putInt("ResultKey", 1);
        bundle.putString("placename", searchResult.getPlaceParam().query);
        bundle.putString("SearchFrom", "search");

        if (placeData.maxPrice == 1) {
            bundle.putString("NearByName", placeData.category);
        } else {
            bundle.putString("NearByName", placeData.busLineResult.name);
        }
        bundle.putInt("CenterPtX", placeData.busLineResult.point.x);
        bundle.putInt("CenterPtY", placeData.busLineResult.point.y);
        bundle.putInt("SearchRadius", 5000);

        // The location's longitude and latitude are cast to int, so any fractional part is
        // dropped.
        bundle.putInt("LocX", (int) LocationManager2.getInstance()
                .getLocation((LocationListener2.CoordType) null).longitude);
        bundle.putInt("LocY",
                (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude);

        // Map bounds are copied as left/bottom and right/top corners, so the list page starts from
        // the area currently on screen.
        MapStatus st = MapStatusSourceImpl.getInstance().getMapStatus();
        bundle.putInt("LeftBottomPtX", (int) st.bound.left);
        bundle.putInt("LeftBottomPtY", (int) st.bound.bottom);
        bundle.putInt("RightTopPtX", (int) st.bound.right);
        bundle.putInt("RightTopPtY", (int) st.bound.top);
        bundle.putInt("MapLevel", (int) st.level);
        bundle.putBoolean("isNearbySearch", true);

        TaskManagers.get().startPage(activity, PoiListPage.class.getName(), bundle);
    }

    /**
     * Handles a command sent by the POI detail web page.
     */
    @SuppressLint("FloatMath")
    public void dispatchJsCall(String func) {
        // The branches below are tested in order and only the first match runs, so
        // "openModule?name=sbUgc" must come before the general "openModule?name=" prefix. That
        // exact command matches in any letter case, while the prefix tests are case-sensitive.
        if (func == null || "".equals(func)) {
            return;
        }

        if ("refresh".equalsIgnoreCase(func)) {
            Message msgweb = Message.obtain();
            msgweb.what = MSG_REFRESH;
            notifyMessage(msgweb);
        } else if (func.equalsIgnoreCase("openModule?name=sbUgc")) {
            Message msgweb = Message.obtain();
            msgweb.what = MSG_OPEN_SB_UGC;
            notifyMessage(msgweb);
        } else if (func.startsWith("relayout")) {
            Message msgweb = Message.obtain();
            msgweb.what = MSG_RELAYOUT;
            msgweb.obj = func;
            notifyMessage(msgweb);
        } else if (func.startsWith("viewmap")) {
            // For a place flagged as favorite, viewmap goes back a page; otherwise it opens the
            // detail map page.
            if (placeData.favorite) {
                TaskManagers.get().goBack();
            } else {
                Bundle bundle = PoiStateUtils.buildStateBundle(placeData);
                TaskManagers.get().startPage(activity,
                        PoiDetailMapPage.class.getName(), bundle);
            }
        } else if (func.startsWith("goto")) {
            // The 1 passed here and the 0 in the gofrom branch are the only difference between the
            // two route-search bundles.
            Bundle bundle = PoiStateUtils.buildRouteSearchBundle(placeData, 1,
                    activity);
            TaskManagers.get().startPage(activity,
                    RouteSearchPage.class.getName(), bundle);
            StatisticsManager.getInstance().putParam("cat",
                    placeData.address);
            StatisticsManager.getInstance().sendStatAction(
                    "poiplace_gobutton_click");
        } else if (func.startsWith("gofrom")) {
            Bundle bundle = PoiStateUtils.buildRouteSearchBundle(placeData, 0,
                    activity);
            TaskManagers.get().startPage(activity,
                    RouteSearchPage.class.getName(), bundle);
        } else if (func.startsWith("nearbysearch")) {
            String parsedKey = null;
            // The keyword is cut off by the prefix length, which relies on func starting with that
            // prefix; this branch is only reached when it does. For example,
            // "nearbysearch?wd=coffee%20shop" gives "coffee shop".
            if (func.contains("nearbysearch?wd=")) {
                String tmpKey = func.substring("nearbysearch?wd="
                        .length());

                if (tmpKey != null && tmpKey.length() > 0) {
                    // A decoding error is swallowed and leaves parsedKey null, so a malformed
                    // keyword falls through to the generic NearbyPage.
                    try {
                        parsedKey = URLDecoder.decode(tmpKey, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    } catch (IllegalArgumentException e) {
                    }
                }
            }

            if (TextUtils.isEmpty(parsedKey)) {
                Bundle bundle = PoiStateUtils.buildPoiBundle(placeData,
                        activity);
                TaskManagers.get().startPage(activity,
                        "com.baidu.baidumaps.nearby.NearbyPage", bundle);
            } else {
                // Stores the key before searching, because openPoiList reads the field later when
                // the result comes back.
                searchKey = parsedKey;
                searchPoi(parsedKey, placeData.busLineResult.point);
            }
            StatisticsManager.getInstance().sendStatAction(
                    "poiplace_nearbybutton_click");
        } else if (func.startsWith("share")) {
            PoiStateUtils.sharePoi(placeData, activity);
            StatisticsManager.getInstance().sendStatAction(
                    "poidetail_sharebutton_click");
        } else if (func.startsWith("poi_correction")) {
            Message msgweb = Message.obtain();
            msgweb.what = MSG_POI_CORRECTION;
            notifyMessage(msgweb);
            StatisticsManager.getInstance().putParam("cat",
                    placeData.address);
            StatisticsManager.getInstance().sendStatAction(
                    "poiplace_problemrepbutton_click");
        } else if (func.startsWith("newwindow?page=")) {
            if (func.length() > 15) {
                String strurl = func.substring(10);
                // "groupon" is tested before "sale", so a URL containing both opens the groupon
                // page; any other URL opens the generic deep-detail page.
                if (strurl.contains("groupon")) {
                    Bundle bundle = PoiStateUtils.buildDeepUrlBundle(
                            placeData, strurl);
                    TaskManagers.get().startPage(activity,
                            GrouponDetailPage.class.getName(), bundle);
                } else if (strurl.contains("sale")) {
                    Bundle bundle = PoiStateUtils.buildDeepUrlBundle(
                            placeData, strurl);
                    TaskManagers.get().startPage(activity,
                            DiscountDetailPage.class.getName(), bundle);
                } else {
                    Bundle bundle = PoiStateUtils.buildDeepUrlBundle(
                            placeData, strurl);
                    TaskManagers.get().startPage(activity,
                            PlaceDeepDetailPage.class.getName(), bundle);
                }
            }
        } else if (func.startsWith("openModule?name=")) {
            // "cat" is recorded only when an address exists, unlike the goto branch, which sets it
            // unconditionally.
            if (placeData.address != null) {
                StatisticsManager.getInstance().putParam("cat",
                        placeData.address);
            }
            StatisticsManager.getInstance().sendStatAction(
                    "poiplace_cambutton_click");
            openCategoryPage();
        } else if (func.startsWith("switchFavStatus")) {
            // The reported status is the opposite of placeData.level (level 0 gives 1, anything
            // else gives 0). This method does not change level; it only reports the new value and
            // posts MSG_FAV_STATUS.
            int status = placeData.level == 0 ? 1 : 0;

            // When a callback name follows, a javascript call such as cb('{"status":"1"}') is
            // posted as MSG_JS_CALLBACK before MSG_FAV_STATUS, so the page hears the new state
            // first.
            if (func.contains("switchFavStatus?callback=")) {
                String jsFunction = func.substring("switchFavStatus?callback="
                        .length());

                if (jsFunction != null && jsFunction.length() > 0) {
                    String jsfunc = "javascript:%s('{\"status\":\"%d\"}')";
                    jsfunc = String.format(jsfunc, jsFunction, status);

                    Message msgweb = Message.obtain();
                    msgweb.what = MSG_JS_CALLBACK;
                    msgweb.obj = jsfunc;
                    notifyMessage(msgweb);
                }
            }

            Message msgweb = Message.obtain();
            msgweb.what = MSG_FAV_STATUS;
            notifyMessage(msgweb);
        } else if (func.startsWith("poidetail")) {
            int index = func.indexOf("?");
            if (index >= 0) {
                // Takes the first "uid" parameter that has exactly one '='. For example,
                // "poidetail?a=1&uid=42" gives "42". If none is found, showUid receives null and
                // shows nothing.
                String[] params = func.substring(index + 1).split("&");

                String uid = null;
                for (String param : params) {
                    String[] keyValue = param.split("=");
                    if (keyValue.length == 2 && "uid".equals(keyValue[0])) {
                        uid = keyValue[1];
                        break;
                    }
                }

                showUid(uid);
            }

        } else if (func.startsWith("streetscape")) {
            int index = func.indexOf("?");
            if (index >= 0) {
                SchemeRouter schemeRouter = SchemeRouter.getInstance();
                // SchemeRouter turns the query part into a street-view bundle; when it returns
                // null, nothing is opened.
                Bundle bundle = schemeRouter
                        .parseShareUrl(func.substring(index + 1));

                if (bundle != null) {
                    bundle.putString(
                            "com.baidu.BaiduMap.StreetScape.FROM_SOURCE",
                            "com.baidu.BaiduMap.StreetScape.POI");
                    bundle.putString("com.baidu.BaiduMap.StreetScape.UID",
                            placeData.busLineResult.uid);
                    bundle.putString("com.baidu.BaiduMap.StreetScape.POI_NAME",
                            placeData.busLineResult.name);
                    bundle.putInt("com.baidu.BaiduMap.StreetScape.POIX",
                            placeData.busLineResult.point.x);
                    bundle.putInt("com.baidu.BaiduMap.StreetScape.POIY",
                            placeData.busLineResult.point.y);
                    if (!TextUtils.isEmpty(placeData.keyword)) {
                        bundle.putBoolean(
                                "com.baidu.BaiduMap.StreetScape.POI_INDOOR_AVAI",
                                true);
                    } else {
                        bundle.putBoolean(
                                "com.baidu.BaiduMap.StreetScape.POI_INDOOR_AVAI",
                                false);
                    }

                    // The booking and movie extras are added only when placeData.extras exists;
                    // otherwise the street-view page gets just the place identity and the indoor
                    // flag.
                    if (placeData.extras != null) {
                        bundle.putString(
                                "com.baidu.BaiduMap.StreetScape.POI_BOOK_TYPE",
                                placeData.address);

                        JSONObject bookInfoJson = null;
                        // A book_info value that is not valid JSON is ignored, so the tel and web
                        // entries are simply left out.
                        try {
                            String jsonStr = (String) placeData.extras
                                    .get("book_info");
                            if (jsonStr != null && !"".equals(jsonStr)) {
                                bookInfoJson = new JSONObject(jsonStr);
                            }
                        } catch (JSONException e) {
                        }

                        if (bookInfoJson != null) {
                            JSONObject telInfoJson = bookInfoJson
                                    .optJSONObject("tel");
                            if (telInfoJson != null) {
                                bundle.putString(
                                        "com.baidu.BaiduMap.StreetScape.POI_BOOK_TEL",
                                        telInfoJson.optString("content"));
                            }

                            JSONObject webInfoJson = bookInfoJson
                                    .optJSONObject("web");
                            if (webInfoJson != null) {
                                bundle.putString(
                                        "com.baidu.BaiduMap.StreetScape.POI_BOOK_WEB",
                                        webInfoJson.optString("content"));
                            }
                        }

                        // Any failure to read movie_film_count as an integer string, such as a
                        // missing, non-numeric or non-String value, stores -1 instead.
                        try {
                            bundle.putInt(
                                    "com.baidu.BaiduMap.StreetScape.POI_MOVIE_COUNT",
                                    Integer.valueOf((String) placeData.extras
                                            .get("movie_film_count")));
                        } catch (Exception e) {
                            bundle.putInt(
                                    "com.baidu.BaiduMap.StreetScape.POI_MOVIE_COUNT",
                                    -1);
                        }
                    }

                    SchemeRouter.getInstance().navigateTo(
                            SchemeRouter.PageType.STREETSCAPE_PAGE,
                            bundle);
                }
            }

        } else if (func.startsWith("webviewStat?stat=")) {
            int index = func.indexOf("?");
            if (index >= 0) {
                // The statistic name is everything after "webviewStat?stat=", sent together with
                // src_name and page=index.
                String param = func.substring("webviewStat?stat=".length());

                if (!TextUtils.isEmpty(param)) {
                    StatisticsManager.getInstance().putParam("src_name",
                            placeData.address);
                    StatisticsManager.getInstance().putParam("page",
                            "index");
                    StatisticsManager.getInstance().sendStatAction(param);
                }
            }

        } else if (func.startsWith("WebLogStat?")) {
            String param = func.substring("WebLogStat?".length());
            if (DEBUG) {
                Log.d("Cary", func);
            }
            if (!TextUtils.isEmpty(param)) {
                // Splits on '&'. Any parameter starting with "type" sets type to "online" if it
                // contains that word and to "offline" otherwise. Any parameter starting with "act"
                // gives the text after its first four characters. Every other key=value pair with
                // exactly one '=' becomes an extra statistic parameter. For example,
                // "WebLogStat?type=online&act=tap&pos=3" sets pos=3 and sends "tap" once.
                String[] params = param.split("&");
                String type = null;
                String act = null;
                Map<String, String> args = null;
                if (params != null) {
                    for (int i = 0; i < params.length; i++) {
                        if (params[i].startsWith("type")) {
                            if (params[i].contains("online")) {
                                type = "online";
                            } else {
                                type = "offline";
                            }
                            continue;
                        }

                        if (params[i].startsWith("act")) {
                            act = params[i].substring("act=".length());
                            continue;
                        }

                        if (args == null) {
                            args = new HashMap<String, String>();
                        }

                        String[] vals = params[i].split("=");
                        if (vals != null && vals.length == 2) {
                            args.put(vals[0], vals[1]);
                        }
                    }
                }

                // Without both a type and an action nothing is recorded, and extra parameters
                // collected so far are dropped.
                if (TextUtils.isEmpty(type) || TextUtils.isEmpty(act)) {
                    return;
                }

                if (args != null && args.size() > 0) {
                    Set<String> key = args.keySet();
                    Iterator<String> it = key.iterator();
                    while (it.hasNext()) {
                        String s = it.next();
                        StatisticsManager.getInstance().putParam(s,
                                args.get(s));
                    }
                }
                // Online actions go through sendStatActionOnce; offline ones go through
                // sendStatAction.
                if (type.equals("online")) {
                    StatisticsManager.getInstance().sendStatActionOnce(
                            act);
                } else {
                    StatisticsManager.getInstance().sendStatAction(act);
                }
            }
        }
    }

    /**
     * Starts the picture upload for the place only when both busLineResult and its uid are
     * present; otherwise it does nothing.
     */
    public void openCategoryPage() {
        if (placeData.busLineResult != null) {
            if (placeData.busLineResult.uid != null) {
                PicUploadLauncher.launch(placeData.busLineResult.uid,
                        placeData.address);
            }
        }
    }

    /**
     * Shows a long toast reading "查看详情uid:" plus the uid; a null or empty uid shows nothing.
     */
    public void showUid(String uid) {
        if (uid != null && uid.length() != 0) {

            Toast.makeText(activity.getApplicationContext(),
                    "查看详情uid:" + uid, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the web-shell action with the URL and the user's location in a bundle under
     * SEARCH_BUNDLE; the coordinates are cut to int as in openPoiList.
     */
    public void openWebShell(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("placedeepurl", url);
        bundle.putInt("LocX", (int) LocationManager2.getInstance()
                .getLocation((LocationListener2.CoordType) null).longitude);
        bundle.putInt("LocY",
                (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude);
        Intent intent = new Intent();
        intent.setAction("baidumaps.intent.action.WEBSHELL");
        intent.putExtra("com.baidu.BaiduMap.SEARCH_BUNDLE", bundle);
        TaskManagers.get().startIntent(activity, intent);
    }

    @Override
    public void update(Observable observable, Object data) {
        // data must be an Integer result type; any other value makes this cast fail before the
        // observable is checked.
        int type = (Integer) data;
        if (observable instanceof SearchResultHolder) {
            switch (type) {
            case 0:
                int error = SearchResultFacade.getInstance().getLastError();
                MessageToast.show(activity, SearchResultFacade.getInstance()
                        .getErrorMessage(error));
                break;

            case 1:
                PlaceResult searchResult = (PlaceResult) SearchResultFacade
                        .getInstance().getResult(type, 1);
                // The current page is finished before the result list starts, so going back from
                // the list skips the detail page.
                closeCurrentPage();
                openPoiList(searchResult);
                break;

            // Type 7 builds the share content from placeData and sends it through the lazily
            // created ShareHelper; a null bundle skips sharing.
            case 7:
                Bundle bundle = PoiStateUtils.buildShareContent(placeData,
                        activity);

                if (resultDispatcher == null) {
                    resultDispatcher = new ShareHelper(
                            TaskManagers.get().getContext(),
                            2);
                }
                if (bundle != null) {
                    resultDispatcher.share(bundle);
                }
                break;

            default:
                break;
            }

            // Runs after every SearchResultHolder notice, including unknown types, so the dialog
            // opened by searchPoi is always closed.
            ProgressDialogHelper.dismissDialog();
        }
    }

    /**
     * Shows a progress dialog and starts a bounded nearby search around p. When p is null it only
     * shows a toast saying the point's information can't be fetched, and no dialog is left open.
     */
    public void searchPoi(String searchKey, Point p) {
        if (p != null) {
            ProgressDialogHelper.showMessageDialog(activity, null,
                    "正在搜索您所需的信息...");
            PoiStateUtils.searchNearbyBounds(searchKey, p.x, p.y);
        } else {
            MessageToast.show(activity, "暂时无法获取该点信息");
        }
    }

    /**
     * Dials busLineResult.address as the phone number, matching the "tel" slot in
     * buildPlaceInfoJs; busLineResult must be non-null, and an empty value dials nothing.
     */
    public void dialPhone() {
        if (placeData.busLineResult.address != null
                && placeData.busLineResult.address.length() > 0) {
            PoiStateUtils.dialTel(activity,
                    placeData.busLineResult.address);
        }
    }

    public void closeCurrentPage() {
        TaskManagers.get().finishCurrentPage();
    }

}
