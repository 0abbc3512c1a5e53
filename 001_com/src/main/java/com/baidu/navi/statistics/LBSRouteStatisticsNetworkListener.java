/*
 * Receives connectivity broadcasts, reduces the active network to one of the status codes below,
 * and passes that code to the navigation engine. The engine call goes to a one-thread executor, so
 * it runs off the thread that delivers the broadcast and calls run one at a time in the order
 * received.
 */
package com.baidu.navi.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.navi.control.NavEngine;
import com.baidu.navi.util.Logger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 监听网络变化，并将当前网络状态通知导航引擎。
 */
public class LBSRouteStatisticsNetworkListener extends BroadcastReceiver {

    private static final String TAG = LBSRouteStatisticsNetworkListener.class
            .getSimpleName();
    
    /**
     * These are the codes passed to the engine; onReceive only ever produces OFFLINE, MOBILE or
     * WIFI.
     */
    public static final int STATUS_OFFLINE = 0;
    public static final int STATUS_MOBILE = 1;
    public static final int STATUS_WIFI = 2;
    public static final int STATUS_UNKNOWN = 3;
    
    /**
     * Core size 0 and maximum 1 give at most one worker, which exits after 5 idle seconds. The
     * queue holds 5 waiting tasks, so a sixth arriving while one runs is rejected with an
     * exception caught below.
     */
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(0, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(5));

    @Override
    public void onReceive(Context context, Intent intent) {
    	
        ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        try {
            // If this throws, info stays null and the receiver reports STATUS_OFFLINE.
            info = conn.getActiveNetworkInfo();
        } catch (Exception e) {
        }

        int networkType = STATUS_MOBILE;
        if (info != null) {
            int type = info.getType();
            boolean isConnected = info.isConnected();
            Logger.debug(TAG, "network active. network type=" + type + ", connected=" + isConnected);
            // Only TYPE_WIFI changes the default; every other connected type keeps STATUS_MOBILE.
            switch(type) {
                case ConnectivityManager.TYPE_WIFI:
                    networkType = STATUS_WIFI;
                    break;
            }

        }
        
        // Connection state overrides type: for example, a Wi-Fi network that is not connected is
        // reported as STATUS_OFFLINE.
        if (info == null || !info.isConnected()) {
            networkType = STATUS_OFFLINE;
        }
        // Copied into a final local so the anonymous Runnable can capture it.
        final int status = networkType;
        try {
			EXECUTOR.execute(new Runnable() {
				
				@Override
				public void run() {
					// The engine's return value is only logged; nothing here acts on it.
					Logger.debug(TAG, "call jni==" + NavEngine.getInstance().changeLbssRouteStatisticsNetworkStatus(status));
				}
			});
		} catch (Exception e) {
			// Catches the rejection thrown when the executor's queue is full, so that status
			// change is dropped instead of escaping from onReceive.
			Logger.error(TAG, "error!", e);
		}
    }

}
