/*
 * Builds the groupon detail web page on top of PlaceDeepDetailPage. It fills the shared placeInfo
 * either through the parent, when a placedeepurl argument is present, or from single bundle keys
 * plus a PoiDetailInfo. Whether placeInfo.url is empty then decides the rest. injectPlaceInfo
 * sends one of two JSON payloads into the page through a javascript: URL. onPoiDetail either
 * defers to the parent or opens PoiPlaceDetailPage with a state bundle built from params. Loading,
 * load finish and forwarded events each send a statistics action tagged with the place name and
 * the page name groupon.
 */
package com.baidu.baidumaps.poi.page;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.baidumaps.poi.model.PoiDetailInfo;
import com.baidu.baidumaps.poi.model.PoiStateUtils;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.util.AccountUtils;
import com.baidu.mapframework.location.LocationListener2;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.platform.comapi.filesync.ModuleManager;
import com.baidu.platform.comapi.filesync.ModuleType;
import com.baidu.platform.comapi.statistics.StatisticsManager;
import com.baidu.platform.comapi.util.DeviceInfo;

import java.util.Iterator;
import java.util.Map;

/**
 * 团购详情
 */
@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class GrouponDetailPage extends PlaceDeepDetailPage {

    private static final String GROUPON_URL = "http://client.map.example/place/v4/groupon.html";
    /**
     * poi参数
     */
    protected PoiDetailInfo params = new PoiDetailInfo();
    /**
     * With a non-empty placedeepurl the parent reads everything. Otherwise the fields are filled
     * here and placeInfo.url is forced to empty, which sends injectPlaceInfo and onPoiDetail down
     * their params-based branches.
     */
    @Override
    protected void readArguments(Bundle bundle) {
        String url = bundle.getString("placedeepurl");
        if (!TextUtils.isEmpty(url)) {
            super.readArguments(bundle);
        } else {
            // A live location wins over the LocX/LocY arguments; the coordinates are cast to int,
            // so any fraction is dropped.
            if (LocationManager2.getInstance().isLocationAvailable()) {
                placeInfo.locX =
                        (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).longitude;
                placeInfo.locY =
                        (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude;
            } else {
                placeInfo.locX = bundle.getInt("LocX");
                placeInfo.locY = bundle.getInt("LocY");
            }
            placeInfo.placeName = bundle.getString("placename");
            placeInfo.poiName = bundle.getString("poi_name");
            // Null strings become empty so the JSON payload carries an empty value rather than the
            // text null, which escapeJsonValue would produce through String.valueOf; poiName is
            // left as read.
            if (placeInfo.placeName == null) {
                placeInfo.placeName = "";
            }
            placeInfo.uid = bundle.getString("uid");
            if (placeInfo.uid == null) {
                placeInfo.uid = "";
            }
            placeInfo.tel = bundle.getString("tel");
            if (placeInfo.tel == null) {
                placeInfo.tel = "";
            }
            placeInfo.qid = bundle.getString("qid");
            if (placeInfo.qid == null) {
                placeInfo.qid = "";
            }

            placeInfo.url = "";

            // Fills params from the same bundle; its fields feed the second payload in
            // injectPlaceInfo and the bundle built in onPoiDetail.
            PoiStateUtils.readArguments(bundle, params);
        }

    }

    /**
     * Loads a page resource from the place module rather than placeInfo.url, and reports a
     * statistics action before loading starts.
     */
    @Override
    protected void loadPageUrl() {
        webView.loadUrl(ModuleManager.getInstance().getResourceUri(
                "/pages/groupon.html", ModuleType.PLACE));
        StatisticsManager.getInstance().putParam("src_name", placeInfo.placeName);
        StatisticsManager.getInstance().putParam("page", "groupon");
        StatisticsManager.getInstance().sendStatAction("modelLoadingbefore ");
    }

    @Override
    protected void onLoadFinished() {
        StatisticsManager.getInstance().putParam("src_name", placeInfo.placeName);
        StatisticsManager.getInstance().putParam("page", "groupon");
        StatisticsManager.getInstance().sendStatAction("modelLoadingafter");
    }

    /**
     * Builds a javascript: URL that calls setPlaceInfo with a JSON object inside a single-quoted
     * string. Every string value passes through escapeJsonValue, numbers go in through %d, and
     * webviewStat is always 1.
     */
    @Override
    protected void injectPlaceInfo() {
        DeviceInfo sysOSAPIv2 = DeviceInfo.getInstance();
        String jsfunc;
        if (!TextUtils.isEmpty(placeInfo.url)) {
            jsfunc = "javascript:setPlaceInfo('{\"uid\":\"%s\",\"tel\":\"%s\",\"src_name\":\"%s\"," +
                    "\"xda_bdx\":\"%d\",\"xda_bdy\":\"%d\",\"xda_ov\":\"%s\",\"xda_m\":\"%s\"," +
                    "\"cuid\":\"%s\",\"xda_ver\":\"%s\",\"qid\":\"%s\",\"bduss\":\"%s\",\"webviewStat\":\"%s\"";
            jsfunc = String.format(jsfunc, escapeJsonValue(placeInfo.uid),
                    escapeJsonValue(placeInfo.tel), escapeJsonValue(placeInfo.placeName),
                    placeInfo.locX, placeInfo.locY, escapeJsonValue(sysOSAPIv2.getOsVersion()),
                    escapeJsonValue(sysOSAPIv2.getMbModel()), escapeJsonValue(sysOSAPIv2.getCuid()),
                    escapeJsonValue(sysOSAPIv2.getSoftVersion()), escapeJsonValue(placeInfo.qid),
                    escapeJsonValue(AccountUtils.cachedBduss), "1");
            // The object is left open above so each urlParams entry can be appended as an extra
            // escaped key/value pair before the closing brace; with no entries only }') is added.
            // For an entry a=b the text gains ,"a":"b".
            if(urlParams.size() > 0){
                StringBuffer sb = new StringBuffer(128);
                sb.append(jsfunc);
                for (Iterator<Map.Entry<String, String>> iter = urlParams.entrySet().iterator();
                        iter.hasNext();) {
                    Map.Entry<String, String> entry = iter.next();
                    String key = entry.getKey();
                    String val = entry.getValue();
                    sb.append(",\"");
                    sb.append(escapeJsonValue(key));
                    sb.append("\":\"");
                    sb.append(escapeJsonValue(val));
                    sb.append("\"");
                }
                jsfunc = sb.toString();
            }
            jsfunc += "}')";
        } else {
            // Without a url the params values fill extra keys: brand goes into from, zoomLevel
            // into center_x, iconType into center_y, shortName into strategy and placeType into
            // place_type.
            jsfunc = "javascript:setPlaceInfo('{\"uid\":\"%s\",\"tel\":\"%s\",\"src_name\":\"%s\"," +
                    "\"xda_bdx\":\"%d\",\"xda_bdy\":\"%d\",\"xda_ov\":\"%s\",\"xda_m\":\"%s\"," +
                    "\"cuid\":\"%s\",\"xda_ver\":\"%s\",\"from\":\"%s\",\"center_x\":\"%d\"," +
                    "\"center_y\":\"%d\",\"strategy\":\"%s\",\"qid\":\"%s\",\"place_type\":\"%s\"," +
                    "\"bduss\":\"%s\",\"webviewStat\":\"%s\"}')";
            jsfunc = String.format(jsfunc, escapeJsonValue(placeInfo.uid),
                    escapeJsonValue(placeInfo.tel), escapeJsonValue(placeInfo.placeName),
                    placeInfo.locX, placeInfo.locY, escapeJsonValue(sysOSAPIv2.getOsVersion()),
                    escapeJsonValue(sysOSAPIv2.getMbModel()), escapeJsonValue(sysOSAPIv2.getCuid()),
                    escapeJsonValue(sysOSAPIv2.getSoftVersion()),
                    escapeJsonValue(params.brand), params.zoomLevel, params.iconType,
                    escapeJsonValue(params.shortName), escapeJsonValue(placeInfo.qid),
                    escapeJsonValue(params.placeType), escapeJsonValue(AccountUtils.cachedBduss), "1");
        }
        webView.loadUrl(jsfunc);
    }

    /**
     * Encodes a value for a JSON string that is itself inside a single-quoted
     * JavaScript string of a javascript: URL.
     */
    private static String escapeJsonValue(Object value) {
        // String.valueOf turns null into the text null. Letters, digits, space, underscore,
        // hyphen, dot and non-ASCII characters other than U+2028 and U+2029 (which end lines in
        // JavaScript) pass through; anything else becomes a doubled backslash plus a four-digit
        // hex u escape.
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            boolean plain = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                    || (c >= '0' && c <= '9') || c == ' ' || c == '_' || c == '-' || c == '.'
                    || (c > 0x7f && c != '\u2028' && c != '\u2029');
            if (plain) {
                sb.append(c);
            } else {
                // Worked example: a single quote (0x27) is written as two backslashes and u0027.
                // The JavaScript string literal reduces the two backslashes to one, and JSON then
                // decodes the escape back to the quote, so it can end neither the JavaScript
                // string nor the JSON string.
                sb.append('\\').append('\\').append('u').append(String.format("%04x", (int) c));
            }
        }
        return sb.toString();
    }
    
    /**
     * Sends param as the statistics action, tagged with the place name and the groupon page name
     * like the load actions.
     */
    @Override
    protected void onStatEvent(String param) {
        StatisticsManager.getInstance().putParam("src_name", placeInfo.placeName);
        StatisticsManager.getInstance().putParam("page", "groupon");
        StatisticsManager.getInstance().sendStatAction(param);
    }

    /**
     * Mirrors readArguments: pages opened with a placedeepurl keep the parent's behaviour, and
     * others open PoiPlaceDetailPage from the params state.
     */
    @Override
    protected void onPoiDetail() {
        if (!TextUtils.isEmpty(placeInfo.url)) {
            super.onPoiDetail();
        } else {
            Bundle bundle = PoiStateUtils.buildStateBundle(params);
            TaskManagers.get().startPage(getActivity(), PoiPlaceDetailPage.class.getName(),
                    bundle);
        }
    }

}
