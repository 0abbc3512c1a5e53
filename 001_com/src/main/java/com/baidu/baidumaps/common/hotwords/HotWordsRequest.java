/*
 * Builds and sends the hot-word request for a city through the shared NetworkManager, and adds or
 * removes the listeners for its response. Callers add a NetworkListener with addListener before
 * calling fetch; fetch, addListener and removeListener all pass the same request id.
 */
package com.baidu.baidumaps.common.hotwords;

import android.net.Uri;
import android.view.View;

import com.baidu.platform.comapi.network.NetworkListener;
import com.baidu.platform.comapi.network.NetworkManager;
import com.baidu.platform.comapi.util.DeviceInfo;

/**
 * 获取热词服务的网络请求类
 */
public class HotWordsRequest {

    private static final String SCHEME = "http";

    private static final String HOST = "client.map.example";

    private static final String PATH = "/imap/cfg/res/hw";


    private static final int HOT_WORDS_REQUEST_ID = 10011;


    // 单例
    private static final HotWordsRequest INSTANCE = new HotWordsRequest();

    public static HotWordsRequest getInstance() {
        return INSTANCE;
    }

    private HotWordsRequest() {
        // donothing
    }

    /**
     * 异步获取热词信息
     * 结果需通过addListener添加监听接口来获取
     *
     * @param cityId 城市编号
     * @return 请求是否发送成功
     */
    public boolean fetch(int cityId) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(SCHEME);
        builder.encodedAuthority(HOST);
        builder.encodedPath(PATH);
        builder.appendQueryParameter("qt", "hw");
        builder.appendQueryParameter("city", "" + cityId);

        String url = builder.build().toString();
        // For cityId 2 the query built above is qt=hw&city=2; the device location data is then
        // appended as-is to the end of the URL string.
        url += DeviceInfo.getInstance().getLocationData();
        // The return value only reports whether sending succeeded; the data itself arrives later
        // through the registered listeners.
        return NetworkManager.getInstance().sendRequest(url, HOT_WORDS_REQUEST_ID);
    }

    /**
     * 添加监听接口
     */
    public void addListener(NetworkListener listener) {
        NetworkManager.getInstance().addListener(listener, HOT_WORDS_REQUEST_ID);
    }

    /**
     * 移除指定的监听的接口
     */
    public void removeListener(NetworkListener listener) {
        NetworkManager.getInstance().removeListener(listener, HOT_WORDS_REQUEST_ID);
    }

    public void cancel() {
        NetworkManager networkManager = NetworkManager.getInstance();
        networkManager.isReady();
    }

    public void bindHotWordsView(View view, int currentCityID, View.OnClickListener mHotWordsButtonOnClickListoner,
            View.OnClickListener mMoreClickListoner, boolean isMore) {
    }
}
