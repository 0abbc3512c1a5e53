/*
 * Builds and sends statistics requests: each send method starts from buildCommonParams (resid,
 * cuid, os, sv and channel), adds its event fields and issues a GET to trackingUrl through the
 * shared httpClient and statSender handler, without looking at the response here.
 * RadarManager.searchNearby also uses buildCommonParams to tag its search request. The channel
 * value comes from a file in the app's files directory, seeded on first use from the bundled asset
 * of the same name.
 */
package com.baidu.components.radar;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;

import com.baidu.android.common.util.CommonParam;
import com.baidu.android.common.util.DeviceId;
import com.baidu.mapframework.http.AsyncHttpClient;
import com.baidu.mapframework.http.RequestParams;
import com.baidu.mapframework.http.ResponseHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

class RadarStatistics {
    private static final String RESID_KEY = "resid";
    private static final String CUID_KEY = "cuid";
    private static final String OS_KEY = "os";
    private static final String SV_KEY = "sv";
    private static final String CHANNEL_KEY = "channel";
    private static final String DEVICE_ID_KEY = "deviceid";
    private static final String ACTION_KEY = "action";
    private static final String PAGE_KEY = "page";
    private static final String FEATURE_KEY = "feature";
    private static final String BTN_KEY = "btn";
    private static final String WD_KEY = "wd";

    private static final String ZERO_VALUE = "0";

    /**
     * One client and one handler are shared by every event sent by this instance.
     */
    private AsyncHttpClient httpClient = new AsyncHttpClient();
    private ResponseHandler statSender = new ResponseHandler();
    private Context context;

    private String trackingUrl = "http://client.map.example/place/v1/img/transparent.gif";

    RadarStatistics(Context context) {

        if (null == context)
            throw new NullPointerException("mContext is null");

        this.context = context;
    }

    /**
     * A new map is built on each call, so callers can add keys without touching other requests.
     */
    HashMap<String, String> buildCommonParams() {

        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put(RESID_KEY, getResId()); // resid
        paramMap.put(CUID_KEY, CommonParam.getCUID(context)); // cuid
        paramMap.put(OS_KEY, getOsName()); // os
        paramMap.put(SV_KEY, getSdkVersion()); // sv
        paramMap.put(CHANNEL_KEY, readChannel()); // channel

        return paramMap;
    }

    private String getResId() {
        return "41";
    }

    private String getOsName() {
        // The platform API level is appended, e.g. API 19 gives "android19".
        return ("android" + Build.VERSION.SDK_INT);
    }

    private String getSdkVersion() {
        return "1.0.0";
    }

    /**
     * The first call copies the trimmed asset into files/channel and later calls read that file;
     * on an IOException the value read so far is returned, and "" if nothing was read.
     */
    private String readChannel() {

        String channel = "";
        AssetManager am = context.getAssets();
        try {
            //初始化渠道号文件
            File fchannel = new File(context.getFilesDir().getAbsolutePath() + "/channel");
            if (!fchannel.exists()) {
                //如果不存在，需要创建
                InputStream input = am.open("channel");
                byte[] b = new byte[input.available()];
                input.read(b);
                channel = new String(b).trim();
                // The trimmed bytes are stored, so the file content matches the value returned on
                // later calls.
                b = new String(b).trim().getBytes();
                input.close();
                fchannel.createNewFile();
                FileOutputStream out = new FileOutputStream(fchannel);
                out.write(b);
                out.close();
            } else {
                //已经存在，则读取
                FileInputStream in = new FileInputStream(fchannel);
                byte[] b = new byte[in.available()];
                in.read(b);
                channel = new String(b).trim();
                in.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return channel;
    }

    private String getDeviceId() {
        return DeviceId.getDeviceID(context);
    }

    /**
     * Sent by name through toString, e.g. click is sent as "click".
     */
    private enum ActionType {
        init,
        click,
        submit,
        load,
        view,
        move
    }

    private enum PageType {
        home, toolbox
    }

    void sendToolboxClick(boolean isFirst) {

        HashMap<String, String> paramMap = buildCommonParams();
        RequestParams params = new RequestParams(paramMap);

        params.put(FEATURE_KEY, "map.component.radar");
        params.put(ACTION_KEY, ActionType.click.toString());
        params.put(PAGE_KEY, PageType.toolbox.toString());
        // isFirst true sends btn=shortcut; otherwise btn is "0".
        params.put(BTN_KEY, isFirst ? "shortcut" : ZERO_VALUE);

        httpClient.get(trackingUrl, params, statSender);
    }

    void sendHomeInit() {

        HashMap<String, String> paramMap = buildCommonParams();
        RequestParams params = new RequestParams(paramMap);

        params.put(FEATURE_KEY, "map.component.radar");
        params.put(ACTION_KEY, ActionType.init.toString());
        params.put(PAGE_KEY, PageType.home.toString());
        params.put(BTN_KEY, ZERO_VALUE);

        httpClient.get(trackingUrl, params, statSender);
    }

    void sendKeywordSearch(String keyword) {

        HashMap<String, String> paramMap = buildCommonParams();
        RequestParams params = new RequestParams(paramMap);

        params.put(FEATURE_KEY, "map.component.radar");
        params.put(ACTION_KEY, ActionType.click.toString());
        params.put(PAGE_KEY, PageType.home.toString());
        String encodeKeyWord = keyword;
        try {
            // Encodes the keyword as UTF-8, e.g. "KTV bar" becomes "KTV+bar"; if encoding fails,
            // the raw keyword is sent.
            encodeKeyWord = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put(WD_KEY, encodeKeyWord);
        params.put(BTN_KEY, "cat_icon");

        httpClient.get(trackingUrl, params, statSender);
    }

    void sendQuickEntry(){

        HashMap<String, String> paramMap = buildCommonParams();
        RequestParams params = new RequestParams(paramMap);

        // Quick entry sends only the common fields plus da_src, with no feature, action or page.
        params.put("da_src", "placewidget.quickentr");
        httpClient.get(trackingUrl, params, statSender);
    }

    void sendHotCategory(String keyword){

        HashMap<String, String> paramMap = buildCommonParams();
        RequestParams params = new RequestParams(paramMap);

        String encodeKeyWord = keyword;
        try {
            encodeKeyWord = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // da_src is the prefix plus the encoded keyword, e.g. "placewidgetHt.KTV".
        params.put("da_src", "placewidgetHt." + encodeKeyWord);
        httpClient.get(trackingUrl, params, statSender);
    }

    void sendMoreCategory(String keyword){

        HashMap<String, String> paramMap = buildCommonParams();
        RequestParams params = new RequestParams(paramMap);

        String encodeKeyWord = keyword;
        try {
            encodeKeyWord = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Same form as sendHotCategory with the Mt prefix, e.g. "placewidgetMt.KTV".
        params.put("da_src", "placewidgetMt." + encodeKeyWord);
        httpClient.get(trackingUrl, params, statSender);
    }

    void sendMoreType(){

        HashMap<String, String> paramMap = buildCommonParams();
        RequestParams params = new RequestParams(paramMap);

        // Like sendQuickEntry, only the common fields and a fixed da_src are sent.
        params.put("da_src", "placewidget.Moretype");
        httpClient.get(trackingUrl, params, statSender);
    }
}
