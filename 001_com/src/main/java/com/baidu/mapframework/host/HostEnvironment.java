package com.baidu.mapframework.host;

import android.content.Intent;
import android.net.Uri;

import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.mapframework.network.NetworkMonitor;
import com.baidu.platform.comapi.util.DeviceInfo;
import com.baidu.platform.comapi.util.NetworkUtils;

/**
 * What the host app tells the component platform (PlatformMessageHandler). The values follow what
 * the platform's commands read from them.
 */
public class HostEnvironment {
    private static final HostEnvironment INSTANCE = new HostEnvironment();

    public static HostEnvironment getInstance() {
        return INSTANCE;
    }

    /** Read as the net type by NetTypeCommand: "1" wifi, "-1" none, else the radio class. */
    public String getCurrentCity() {
        return NetworkUtils.getNetworkType(BaiduMapApplication.getInstance());
    }

    /** Read as the device id by the device-info commands. */
    public String getCityId() {
        return DeviceInfo.getInstance().getCuid();
    }

    /** Read as the app version by VersionCommand. */
    public String getDefaultKey() {
        return DeviceInfo.getInstance().getSoftVersion();
    }

    public void callPhone(String tel) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaiduMapApplication.getInstance().startActivity(intent);
    }

    public boolean isNetworkAvailable() {
        return NetworkMonitor.getInstance().isNetworkAvailable();
    }

    public boolean isLocateNetworkAvailable() {
        return NetworkMonitor.getInstance().isLocateNetworkAvailable();
    }
}
