package com.baidu.mapframework.network;

import android.content.Context;
import android.location.LocationManager;
import android.net.NetworkInfo;

import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.platform.comapi.util.NetworkUtils;

/** Connectivity checks for the component platform. */
public class NetworkMonitor {
    private static final NetworkMonitor INSTANCE = new NetworkMonitor();

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = NetworkUtils.getActiveNetworkInfo(BaiduMapApplication.getInstance());
        return info != null && info.isConnected();
    }

    /** A fix can be had: the network or the GPS location provider is on. */
    public boolean isLocateNetworkAvailable() {
        LocationManager lm = (LocationManager) BaiduMapApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || lm.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }
}
