/*
 * Hosts the sale web page for a place inside the deep-detail page it extends. When the arguments
 * carry a deep URL, the parent reads them, and both the injection and the POI detail jump follow
 * the parent's path. Otherwise readArguments fills placeInfo and poiDetail itself and leaves
 * placeInfo.url empty, which selects the local branches. loadPageUrl loads the packaged sale page,
 * and injectPlaceInfo calls its setPlaceInfo with a hand-built JSON object whose string values are
 * escaped by jsonStringValue. Load, finish and other events go to statistics, tagged with the
 * place name and page "sale".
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
 * 优惠详情页
 * 
 */
@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class DiscountDetailPage extends PlaceDeepDetailPage {

    private static final String SALE_URL = "http://client.map.example/place/v4/sale.html";
    /**
     * Filled only on the non-deep path, from the arguments by PoiStateUtils. It supplies the extra
     * fields of the non-deep JSON and the bundle for the native POI detail page.
     */
    protected PoiDetailInfo poiDetail = new PoiDetailInfo();
    /**
     * The distance in meters with the 米 suffix, or empty.
     */
    private String distanceText = null;

    @Override
    protected void readArguments(Bundle args) {
        String url = args.getString("placedeepurl");
        if (!TextUtils.isEmpty(url)) {
            super.readArguments(args);
        } else {
            // With a location available, the current longitude and latitude are truncated to int.
            // Otherwise LocX and LocY come from the arguments, and Bundle gives 0 for a missing
            // key.
            if (LocationManager2.getInstance().isLocationAvailable()) {
                placeInfo.locX = (int)LocationManager2.getInstance()
                        .getLocation((LocationListener2.CoordType) null).longitude;
                placeInfo.locY = (int)LocationManager2.getInstance()
                        .getLocation((LocationListener2.CoordType) null).latitude;
            } else {
                placeInfo.locX = args.getInt("LocX");
                placeInfo.locY = args.getInt("LocY");
            }

            placeInfo.placeName = args.getString("placename");
            placeInfo.poiName = args.getString("poi_name");
            // Null strings become empty, so the JSON gets "" instead of the text null that
            // String.format would write for a null value.
            if (placeInfo.placeName == null) {
                placeInfo.placeName = "";
            }
            placeInfo.uid = args.getString("uid");
            if (placeInfo.uid == null) {
                placeInfo.uid = "";
            }
            placeInfo.tel = args.getString("tel");
            if (placeInfo.tel == null) {
                placeInfo.tel = "";
            }
            placeInfo.qid = args.getString("qid");
            if (placeInfo.qid == null) {
                placeInfo.qid = "";
            }
            // An empty url sends injectPlaceInfo and onPoiDetail down their non-deep branches.
            placeInfo.url = "";

            PoiStateUtils.readArguments(args, poiDetail);

            // Example: a distance of 350 gives "350米"; 0, a negative value or a missing key gives
            // "".
            int dis = args.getInt("distance");
            distanceText = dis > 0 ? dis + "米" : "";
        }
    }

    @Override
    protected void loadPageUrl() {
        // The page comes from the place module's packaged resources through ModuleManager.
        webView.loadUrl(ModuleManager.getInstance().getResourceUri("/pages/sale.html",
                ModuleType.PLACE));
        // 统计页面打开事件
        StatisticsManager.getInstance().putParam("src_name", placeInfo.placeName);
        StatisticsManager.getInstance().putParam("page", "sale");
        StatisticsManager.getInstance().sendStatAction("modelLoadingbefore ");
    }

    @Override
    protected void onLoadFinished() {
        // 统计页面加载完成事件
        StatisticsManager.getInstance().putParam("src_name", placeInfo.placeName);
        StatisticsManager.getInstance().putParam("page", "sale");
        StatisticsManager.getInstance().sendStatAction("modelLoadingafter");
    }

    @Override
    protected void injectPlaceInfo() {
        String execjs;
        if (!TextUtils.isEmpty(placeInfo.url)) {
            // The format leaves the JSON object open, so urlParams entries can follow as extra
            // "key":"value" pairs before "}')" closes it. With one entry a=1, the call ends with
            // ,"webviewStat":"1","a":"1"}').
            execjs = "javascript:setPlaceInfo('{\"uid\":\"%s\",\"tel\":\"%s\",\"src_name\":\"%s\",\"xda_bdx\":\"%d\",\"xda_bdy\":\"%d\",\"xda_ov\":\"%s\",\"xda_m\":\"%s\",\"cuid\":\"%s\",\"xda_ver\":\"%s\",\"qid\":\"%s\",\"bduss\":\"%s\",\"webviewStat\":\"%s\"";
            DeviceInfo deviceInfo = DeviceInfo.getInstance();
            // A null value stays null through jsonStringValue, and String.format then writes it as
            // the text null inside the quotes.
            execjs = String.format(execjs, jsonStringValue(placeInfo.uid), jsonStringValue(placeInfo.tel),
                    jsonStringValue(placeInfo.placeName), placeInfo.locX, placeInfo.locY,
                    jsonStringValue(deviceInfo.getOsVersion()), jsonStringValue(deviceInfo.getMbModel()),
                    jsonStringValue(deviceInfo.getCuid()), jsonStringValue(deviceInfo.getSoftVersion()),
                    jsonStringValue(placeInfo.qid),
                    jsonStringValue(AccountUtils.cachedBduss), "1");

            if (urlParams.size() > 0) {
                StringBuffer sb = new StringBuffer(128);
                sb.append(execjs);

                Iterator<Map.Entry<String, String>> iter = urlParams
                        .entrySet().iterator();
                Map.Entry<String, String> entry = null;
                String key = null;
                String val = null;

                while (iter.hasNext()) {
                    entry = iter.next();
                    key = entry.getKey();
                    val = entry.getValue();
                    sb.append(",\"");
                    sb.append(jsonStringValue(key));
                    sb.append("\":\"");
                    sb.append(jsonStringValue(val));
                    sb.append("\"");
                }

                execjs = sb.toString();
            }

            execjs += "}')";
        } else {
            DeviceInfo deviceInfo = DeviceInfo.getInstance();
            // A single closed object that adds poiDetail's fields: brand as from, zoomLevel as
            // center_x, iconType as center_y, shortName as strategy, placeType as place_type,
            // busLineResult.desc as addr, plus the distance text.
            execjs = "javascript:setPlaceInfo('{\"uid\":\"%s\",\"tel\":\"%s\",\"src_name\":\"%s\",\"xda_bdx\":\"%d\",\"xda_bdy\":\"%d\",\"xda_ov\":\"%s\",\"xda_m\":\"%s\",\"cuid\":\"%s\",\"xda_ver\":\"%s\",\"from\":\"%s\",\"center_x\":\"%d\",\"center_y\":\"%d\",\"strategy\":\"%s\",\"qid\":\"%s\",\"place_type\":\"%s\",\"addr\":\"%s\",\"distance\":\"%s\",\"bduss\":\"%s\",\"webviewStat\":\"%s\"}')";
            execjs = String.format(execjs, jsonStringValue(placeInfo.uid), jsonStringValue(placeInfo.tel),
                    jsonStringValue(placeInfo.placeName), placeInfo.locX, placeInfo.locY,
                    jsonStringValue(deviceInfo.getOsVersion()), jsonStringValue(deviceInfo.getMbModel()),
                    jsonStringValue(deviceInfo.getCuid()), jsonStringValue(deviceInfo.getSoftVersion()),
                    jsonStringValue(poiDetail.brand), poiDetail.zoomLevel, poiDetail.iconType,
                    jsonStringValue(poiDetail.shortName), jsonStringValue(placeInfo.qid),
                    jsonStringValue(poiDetail.placeType), jsonStringValue(poiDetail.busLineResult.desc),
                    jsonStringValue(distanceText), jsonStringValue(AccountUtils.cachedBduss), "1");
        }

        webView.loadUrl(execjs);
    }

    /**
     * 将值编码为 JSON 字符串内容，并可放入单引号 JavaScript 字符串中
     */
    private static String jsonStringValue(Object value) {
        // Null input returns null; every other value is converted with String.valueOf before
        // escaping.
        if (value == null) {
            return null;
        }
        String text = String.valueOf(value);
        StringBuilder json = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"' || c == '\\') {
                json.append('\\').append(c);
            } else if (c < 0x20) {
                json.append(String.format("\\u%04x", (int) c));
            } else {
                json.append(c);
            }
        }
        StringBuilder js = new StringBuilder(json.length() + 16);
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c == '\\' || c == '\'') {
                js.append('\\').append(c);
            } else if (c == '%' || c == '<' || c == '>' || c == '\u2028' || c == '\u2029') {
                js.append(String.format("\\u%04x", (int) c));
            } else {
                js.append(c);
            }
        }
        return js.toString();
    }

    @Override
    protected void onStatEvent(String event) {
        // 发送统计事件
        StatisticsManager.getInstance().putParam("src_name", placeInfo.placeName);
        StatisticsManager.getInstance().putParam("page", "sale");
        StatisticsManager.getInstance().sendStatAction(event);
    }

    @Override
    protected void onPoiDetail() {
        // The non-deep path opens the native place detail page with a state bundle built from
        // poiDetail, instead of the parent's handling.
        if (!TextUtils.isEmpty(placeInfo.url)) {
            super.onPoiDetail();
        } else {
            Bundle args = PoiStateUtils.buildStateBundle(poiDetail);
            TaskManagers.get().startPage(getActivity(), PoiPlaceDetailPage.class.getName(), args);
        }
    }
}
