// Stand-in for the native engine's device helpers (com.baidu.vi), done with Android APIs.
package com.baidu.vi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class VDeviceAPI {
    private static boolean screenAlwaysOn;

    public static void setScreenAlwaysOn(boolean on) {
        screenAlwaysOn = on;
    }

    public static boolean isWifiConnected() {
        Context ctx = VIContext.getContext();
        if (ctx == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }
}
