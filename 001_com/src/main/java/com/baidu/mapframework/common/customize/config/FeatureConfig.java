/*
 * Exposes product feature switches and two integer settings, each read straight from the Context's
 * packaged resources with no caching or defaults. PreInstallManager uses the update switch and the
 * no-update count to decide at start-up whether this run should check for updates. The other
 * values are plain lookups for callers elsewhere.
 */
package com.baidu.mapframework.common.customize.config;

import android.content.Context;

import com.baidu.BaiduMap.fute.R;

/**
 * 功能配置
 *
 */
public class FeatureConfig {

    /**
     * When this is false, PreInstallManager turns updating off without reading the count below or
     * touching its stored run counter.
     */
    public static boolean isUpdateEnabled(Context context) {
        return context.getResources().getBoolean(
                com.baidu.BaiduMap.fute.R.bool.enableUpdate);
    }

    /**
     * Run interval for update checks as PreInstallManager reads it. Zero or a negative value is
     * treated there as 1, meaning every run, and a value of 3 means every third run.
     */
    public static int getNoUpdateNum(Context context) {
        return context.getResources().getInteger(
                com.baidu.BaiduMap.fute.R.integer.noUpdateNum);
    }

    public static boolean isNotifyExitDialog(Context context) {
        return context.getResources().getBoolean(
                com.baidu.BaiduMap.fute.R.bool.bNotifyExitDialog);
    }

    public static boolean isExitWithBack(Context context) {
        return context.getResources().getBoolean(
                com.baidu.BaiduMap.fute.R.bool.bExitWithBack);
    }

    public static boolean isCountAppInRom(Context context) {
        return context.getResources().getBoolean(
                com.baidu.BaiduMap.fute.R.bool.bCountAppInRom);
    }

    /**
     * Returned as the raw configured integer, with no range check here.
     */
    public static int getSdCardMode(Context context) {
        return context.getResources().getInteger(com.baidu.BaiduMap.fute.R.integer.sdCardMode);
    }

    public static boolean isSoftwareRecommendEnabled(Context context) {
        return context.getResources().getBoolean(
                com.baidu.BaiduMap.fute.R.bool.enableSoftwareRecommend);
    }

    /**
     * 是否支持位置共享
     * @param context Context
     * @return true - 支持；false - 禁用
     */
    public static boolean isLocationSharingEnabled(Context context) {
        return context.getResources().getBoolean(
                com.baidu.BaiduMap.fute.R.bool.enableLocationSharing);
    }
    
    /**
     * 生物识别
     * @param context
     * @return
     */
    public static boolean isSpeciesIdentifyEnabled(Context context) {
    	return context.getResources().getBoolean(
                com.baidu.BaiduMap.fute.R.bool.enableSpeciesIdentify);
    }
    /**
     * 是否支持直接拨打电话
     * @param context Context
     */
    public static boolean isCallTelephoneEnabled(Context context) {
        return context.getResources().getBoolean(
                com.baidu.BaiduMap.fute.R.bool.enableCallTelephone);
    }
    
    public static boolean isGprsAccessMode(Context context) {
        return context.getResources().getBoolean(
                com.baidu.BaiduMap.fute.R.bool.bGPRSAccessMode);
    }

    public static boolean isVoiceSearchEnabled(Context context){
    	return context.getResources().getBoolean(
    			com.baidu.BaiduMap.fute.R.bool.enableVoiceSearch);
    }
    /**
     * 是否显示三包信息
     * @param context
     * @return
     */
    public static boolean isWarrantyShown(Context context){
      return   context.getResources().getBoolean(
      		com.baidu.BaiduMap.fute.R.bool.showWarranty);
    }

	public static boolean isPushServiceEnabled(Context context){
		return context.getResources().getBoolean(
				com.baidu.BaiduMap.fute.R.bool.enablePushService);
	}

    /**
     * 是否支持百度导航
     * @param context
     * @return
     */
    public static boolean isBaiduNaviEnabled(Context context) {
        // Uses the imported R class, which is the same class the fully qualified references above
        // name; like every getter here it is read fresh on each call.
        return context.getResources().getBoolean(R.bool.enableBaiduNavi);
    }



    public static boolean isArEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.enableAR);
    } 
}
