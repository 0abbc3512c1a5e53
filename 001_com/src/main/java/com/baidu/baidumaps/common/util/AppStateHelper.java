package com.baidu.baidumaps.common.util;

import android.content.Context;

import com.baidu.mapframework.common.prefs.SharedPrefs;

/**
 * Keeps whether the app is in the foreground, as the application reports it on entering and
 * leaving the foreground.
 */
public final class AppStateHelper {

    private AppStateHelper() {
    }

    public static void setForeground(Context context, boolean foreground) {
        SharedPrefs.getDefault(context).putBoolean("app_foreground", foreground);
    }
}
