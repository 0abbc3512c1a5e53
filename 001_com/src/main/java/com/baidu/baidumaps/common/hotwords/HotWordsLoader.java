/*
 * Loads the hot words for the current city and hands them to registered callbacks. startLoading
 * clears the previous result and marks loading. It then either fetches at once for the last
 * located city or registers on the EventBus and fetches when a CityEvent arrives. The shared
 * HotWordsRequest delivers the response to the inner NetworkListener, which parses it into a
 * HotWordsResult, notifies every listener, clears the loading flag and detaches itself. Callbacks
 * must therefore be added before the response arrives, and a new load can start only after the
 * previous one has ended.
 */
package com.baidu.baidumaps.common.hotwords;

import com.baidu.baidumaps.common.event.CityEvent;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.platform.comapi.network.NetworkListener;
import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.Set;

/**
 * 加载热词数据
 */
public class HotWordsLoader {

    // HotWordsResult实例
    private HotWordsResult result;

    // 加载中标志位
    private volatile boolean loading;

    // 监听器集合
    private Set<HotWordsCallback> listeners = new HashSet<HotWordsCallback>();

    // 网络请求回调接口
    private NetworkListener callback = new NetworkListener() {
        // Runs when the response arrives. An exception from decoding, parsing or a listener stops
        // the notification loop, but the finally block still resets loading and detaches this
        // callback, so the next startLoading call is not refused.
        @Override
        public void onData(byte[] data) {
            try {
                String json = new String(data, "UTF-8");
                result = HotWordsResult.parse(json);
                for (HotWordsCallback listener : listeners) {
                    listener.onFetchSuccess(result);
                }
            } catch (Exception e) {
                // ignore
            } finally {
                loading = false;
                HotWordsRequest.getInstance().removeListener(callback);
            }
        }

        @Override
        public void onError(int errCode) {
            for (HotWordsCallback listener : listeners) {
                listener.onFetchFail(errCode);
            }
            loading = false;
            HotWordsRequest.getInstance().removeListener(callback);
        }
    };

    public boolean isLoading() {
        return loading;
    }

    /**
     * Returns false and does nothing while a load is in progress; returns true once a fetch has
     * been sent or deferred until a city event arrives.
     */
    public boolean startLoading() {
        // 重复加载判断
        if (loading) {
            return false;
        }

        // 清空原有数据
        result = null;

        // 加载标记
        loading = true;

        // 获取AppPrefs
        AppPrefs config = AppPrefs.getInstance();

        // 检查当前定位的城市id是否合法，即不为1
        int cityId = config.getLastLocCityId();
        if (cityId != 1) {
            // 请求热词数据
            requestHotWords(cityId);
        } else {
            // 此时当前定位的城市id不合法，则等待城市id更新事件的到来
            EventBus.getDefault().register(this);
        }
        return true;
    }

    private void requestHotWords(int cityId) {
        // 添加监听回调
        HotWordsRequest.getInstance().addListener(callback);

        // 发送请求
        HotWordsRequest.getInstance().fetch(cityId);
    }

    private void onEventMainThread(CityEvent info) {
        // 注销监听器
        EventBus.getDefault().unregister(this);

        // 传入当前城市id，请求热词数据
        requestHotWords(info.getCityCode());
    }

    /**
     * 添加回调接口
     */
    public void addListener(HotWordsCallback listener) {
        listeners.add(listener);
    }

    /**
     * 移除回调接口
     */
    public void removeListener(HotWordsCallback listener) {
        listeners.remove(listener);
    }

    /**
     * 获取热词数据的result实例
     */
    public HotWordsResult getResult() {
        return result;
    }

}
