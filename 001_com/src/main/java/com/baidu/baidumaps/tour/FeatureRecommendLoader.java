/*
 * Fetches the feature recommendation list through NetworkManager and hands the parsed result to
 * the page through the inherited dataListener. The page must be a FeatureRecommendPage, because
 * the constructor casts it. Listening follows resume and pause under one request code: onResume
 * reads the page arguments and registers, and onPause unregisters. sendRequest builds the URL from
 * inherited fields (cityId, pageSize, responseCount, locX, locY). onData parses the reply into
 * featureList, which reset then returns.
 */
package com.baidu.baidumaps.tour;

import android.net.Uri;

import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.platform.comapi.network.NetworkManager;
import com.baidu.platform.comapi.util.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

class FeatureRecommendLoader extends TourRequest {

    /**
     * Ties requests and listener registration together in NetworkManager; sendRequest, onResume
     * and onPause all use this same value.
     */
    private static final int requestCode = 10001;
    private FeatureRecommendList featureList = null;
    private FeatureRecommendPage page2;
    public FeatureRecommendLoader(BasePage page) {
        super(page);
        page2 = (FeatureRecommendPage)page;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /** Reads the page's arguments before the first request. */
    void prepareRequest() {
        readArguments(page2.arguments);
    }

    /**
     * Returns the last list that parsed successfully, without clearing it; the result is null
     * until the first reply parses.
     */
    public FeatureRecommendList   reset() {
        return featureList;
    }

    @Override
    protected void onResume() {
        super.onResume();
        readArguments(page2.arguments);
        NetworkManager.getInstance().addListener(this, requestCode);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NetworkManager.getInstance().removeListener(this, requestCode);
    }

    @Override
    public boolean sendRequest() {
        String url = buildRequestUrl(cityId, pageSize, responseCount, locX, locY);
        return NetworkManager.getInstance().sendRequest(url, requestCode);
    }

    @Override
    public void onData(byte[] data) {
        super.onData(data);

        String json = bytesToString(data);

        // A null string returns without notifying the listener; a JSON parse error is reported as
        // error 1. Either way featureList keeps its previous value.
        if (json != null) {
            FeatureRecommendListParser parser = new FeatureRecommendListParser();
            try {
                featureList = (FeatureRecommendList) parser
                        .parseList(new JSONObject(json));
            } catch (JSONException e) {
                onError(1);
                return;
            }
            if (dataListener != null) {
                dataListener.onDataLoaded();
            }
        }
    }

    /**
     * With no listener set, an error throws NullPointerException instead of being dropped, whereas
     * onData simply skips a null listener.
     */
    @Override
    public void onError(int errorCode) {
        if (dataListener == null) {
            throw new NullPointerException();
        } else {
            dataListener.onDataError(errorCode);
        }
    }

    private static String buildRequestUrl(int cityId, int pageSize, int pageTotal, int locXX, int locYY) {

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("http");
        uriBuilder.encodedAuthority("client.map.example");
        uriBuilder.encodedPath("/");
        uriBuilder.appendQueryParameter("qt", "event");
        uriBuilder.appendQueryParameter("event_type", "LYZS");
        uriBuilder.appendQueryParameter("event_cmd", "list");
        uriBuilder.appendQueryParameter("c", "" + cityId);
        uriBuilder.appendQueryParameter("category", "特色推荐");
        uriBuilder.appendQueryParameter("rn", "" + pageSize);
        uriBuilder.appendQueryParameter("pn", "" + pageTotal);
        uriBuilder.appendQueryParameter("loc", "(" + locXX + "," + locYY + ")");
        String url = uriBuilder.build().toString();

        // Device location data is appended to the built URL as is, with no separator added here.
        String param = DeviceInfo.getInstance().getLocationData();
        url = (new StringBuilder(String.valueOf(url))).append(param).toString();
        return url;
    }
}
