/*
 * Reads logging switches from the Context's packaged resources. They cover whether to write logs
 * to the SD card and under which file name, whether to log to logcat, and whether to record user
 * operations and parameters. Each is an independent stateless lookup.
 */
package com.baidu.mapframework.common.customize.config;

import android.content.Context;

public class LogConfig {

    public static boolean isLogToSdcardEnabled(Context context) {
        return context.getResources().getBoolean(
                com.baidu.BaiduMap.fute.R.bool.enableLogToSdcard);
    }

    /**
     * Returned even when SD-card logging is switched off, since the two are separate resources.
     */
    public static String getLogToSdcardFileName(Context context) {
        return context.getResources().getString(
                com.baidu.BaiduMap.fute.R.string.logToSdcardFileName);
    }

    public static boolean isLogToLogcatEnabled(Context context) {
        return context.getResources().getBoolean(
                com.baidu.BaiduMap.fute.R.bool.enableLogToLogcat);
    }
    
    public static boolean isLogUserOperationEnabled(Context context) {
        return context.getResources().getBoolean(
                com.baidu.BaiduMap.fute.R.bool.enableLogUserOperation);
    }
    
    public static boolean isLogParameterEnabled(Context context) {
        return context.getResources().getBoolean(
                com.baidu.BaiduMap.fute.R.bool.enableLogParameter);
    }
}
