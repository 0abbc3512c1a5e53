/*
 * Turns position updates into display messages for a handler. updateFromBundle copies LocX, LocY
 * and ImageUrl into the LocationInfo it keeps, replaces its result with the cached search result
 * when one exists, and sends a what=0 message whose bundle carries X, Y, address, deepAddress and
 * user_picture_url.
 */
package com.baidu.baidumaps.mylocation.notify;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.baidumaps.mylocation.model.LocationInfo;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.platform.comapi.parser.RouteSegment;
import com.baidu.platform.comapi.util.DeviceInfo;

public class LocationNotifier {

    private Handler handler;

    /**
     * 缓存本次搜索结果的引用
     */
    private LocationInfo info;

    /**
     * @param handler
     */
    public LocationNotifier(Handler handler) {
        this.handler = handler;
        this.info = new LocationInfo();
        // The radius scales 30 by screen density, so a density of 2.0 gives 60.
        this.info.searchRadius = (long) (30 * DeviceInfo.getInstance()
                .getDensity());
    }

    /**
     * 从cache加载位置结果
     */
    private void loadCachedResult() {
        Object r = SearchResultFacade.getInstance().getResult(11, 1);
        // With no cached result the previous result is kept.
        if (r != null) {
            info.result = (RouteSegment) r;
        }
    }

    /**
     * 向监听器发消息更新状态
     */
    private void sendLocationMessage() {
        Bundle data = new Bundle();
        data.putInt("X", info.getX());
        data.putInt("Y", info.getY());
        // 获取定位地址
        data.putString("address", info.getLocationDescription());
        // 显示位置的附近街道名称，多条以逗号分隔，详细刷新时也使用
        data.putString("deepAddress", info.getNearbyDescription());
        // 显示图片
        data.putString("user_picture_url", info.imageUrl);

        // Message.obtain reuses a pooled message; it is handled on the handler's thread.
        Message msg = Message.obtain();
        msg.setData(data);
        msg.what = 0;
        handler.sendMessage(msg);
    }

    /**
     * 从消息队列获取新消息并处理
     */
    public void updateFromBundle(Bundle bundle) {
        // 1.更新位置信息：x，y，imageUrl
        info.x = bundle.getInt("LocX");
        info.y = bundle.getInt("LocY");
        info.imageUrl = bundle.getString("ImageUrl");

        // 2.尝试从cache读取查询结果
        loadCachedResult();

        // 3.向监听器发消息更新状态
        sendLocationMessage();
    }
}
