/*
 * Writes debug-level messages to the Android log under one fixed tag.
 */
package com.baidu.baidumaps.common.util;

import android.util.Log;

public class LogUtil {

    public static void log(String msg) {
        Log.d("BaiduMap", msg);
    }
}
