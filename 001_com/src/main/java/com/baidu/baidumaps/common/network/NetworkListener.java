/*
 * Receives broadcasts and, on each one, refreshes the app's recorded network type and reapplies
 * the proxy. It then passes the change on both as an in-app ACTION_CONNECTIVITY_CHANGED broadcast
 * and as an EmptyEvent on the default EventBus. The native library is loaded once, when the class
 * initialises.
 */
package com.baidu.baidumaps.common.network;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.baidumaps.common.event.EmptyEvent;
import com.baidu.baidumaps.common.util.LogUtil;
import com.baidu.platform.comapi.SdkBootstrap;
import com.baidu.platform.comapi.util.DeviceInfo;
import com.baidu.platform.comapi.util.NetworkUtils;

public class NetworkListener extends BroadcastReceiver {

    public static final String ACTION_CONNECTIVITY_CHANGED = "com.baidu.BaiduMap.CONNECTIVIY_CHANGED";

    public static final String TAG;

    static {
        // Runs once when the class initialises, before TAG is assigned and ahead of the first
        // onReceive.
        SdkBootstrap.loadNativeLibrary();
        TAG = NetworkListener.class.getSimpleName();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.log("NetworkListener.onReceive");
        // The network type is updated before setProxy and the rebroadcast, so listeners of
        // ACTION_CONNECTIVITY_CHANGED can read the new type.
        refreshNetworkType(context);

        NetworkUtils.setProxy(context);

        Intent intent1 = new Intent();
        intent1.setAction(ACTION_CONNECTIVITY_CHANGED);
        BaiduMapApplication.getInstance().sendBroadcast(intent1);
        de.greenrobot.event.EventBus.getDefault().post(new EmptyEvent());
    }


    /**
     * 根据当前网络状态，设置当前App的网络类型
     */
    private void refreshNetworkType(Context context) {
        // The SDK is set up with the application context first, and the cast requires
        // getApplicationContext to return an Application.
        SdkBootstrap.init((Application) context.getApplicationContext());
        String type = NetworkUtils.getNetworkType(context);

        // DeviceInfo is written only for a non-null type that differs from the stored one.
        if (type != null && !type.equals(DeviceInfo.getInstance().getNetType())) {
            DeviceInfo.getInstance().setNetType(type);
        }
    }

}
