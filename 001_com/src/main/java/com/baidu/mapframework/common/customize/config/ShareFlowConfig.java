/*
 * Reads sharing and network-wording settings from the Context's resources: a flow-hint switch, a
 * Fetion-share switch and the label used for wireless networks.
 */
package com.baidu.mapframework.common.customize.config;

import android.content.Context;

import com.baidu.BaiduMap.fute.R;

public class ShareFlowConfig {

    public static boolean isFlowHintVisible(Context context) {
        return context.getResources().getBoolean(
                com.baidu.BaiduMap.fute.R.bool.flowHintVisable);
    }

    public static boolean isFetionShareEnabled(Context context) {
        return context.getResources().getBoolean(
                com.baidu.BaiduMap.fute.R.bool.enableFetionShare);
    }
    
    /**
     * 无线网络名称
     * @param context
     * @return
     */
    public static String getWifiWord(Context context) {
        String str = context.getResources().getString(R.string.wifiWord);
        // A null or empty resource string falls back to the fixed label Wi-Fi, so callers always
        // get a non-empty label.
        if (str == null || str.length() <= 0) {
            str = "Wi-Fi";
        }
        return str;
    }
}
