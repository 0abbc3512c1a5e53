/*
 * Reads build-identity display settings from the given Context's packaged Android resources. These
 * are switches for showing the build number, the OEM number and a public-testing mark, the two
 * number strings, and a switch for monkey testing. Each method is a stateless one-line lookup, so
 * nothing is cached between calls. The values change only with the resource set the app is built
 * with.
 */
package com.baidu.mapframework.common.customize.config;

import android.content.Context;

import com.baidu.BaiduMap.fute.R;

public class BuildVisibilityConfig {

    /**
     * 是否显示build号
     * @param context
     * @return
     */
    public static boolean isBuildNumberVisible(Context context) {
        return context.getResources().getBoolean(
                com.baidu.BaiduMap.fute.R.bool.buildNumberVisable);
    }

    /**
     * 获取build号
     * @param context
     * @return
     */
    public static String getBuildNumber(Context context) {
        // Returns the string whether or not the build-number switch is on, because the switch and
        // the text are separate resources.
        return context.getResources().getString(
                com.baidu.BaiduMap.fute.R.string.buildNumberStr);
    }

    /**
     * 是否显示oem号
     * @param context
     * @return
     */
    public static boolean isOemNumberVisible(Context context) {
        return context.getResources().getBoolean(
                com.baidu.BaiduMap.fute.R.bool.oemNumberVisable);
    }

    /**
     * 获取oem号
     * @param context
     * @return
     */
    public static String getOemNumber(Context context) {
        return context.getResources().getString(
                com.baidu.BaiduMap.fute.R.string.oemNumberStr);
    }


    /**
     * 是否显示publicTesting字样
     * @param context
     * @return
     */
    public static boolean isPublicTesting(Context context) {
        return context.getResources().getBoolean(
                R.bool.publicTesting);
    }
    /**
     * 是否支持Monkey测试
     * @param context Context
     * @return true - 支持；false - 禁用
     */
    public static boolean isMonkeyTest(Context context) {
        return context.getResources().getBoolean(
                com.baidu.BaiduMap.fute.R.bool.monkeyTest);
    }
}
