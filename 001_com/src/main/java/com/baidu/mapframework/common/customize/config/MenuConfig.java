/*
 * Loads the top and bottom custom menu definitions from resource arrays: keys, display values and
 * one icon per key for each menu. load fills the public static arrays in one pass and
 * PreInstallManager.init calls it, so the fields stay null until then. The get methods can also be
 * called directly and re-read the resources each time.
 */
package com.baidu.mapframework.common.customize.config;

import android.content.Context;

import com.baidu.BaiduMap.fute.R;

/**
 * 菜单配置
 *
 */
public class MenuConfig {
    /**
     * topIcons is built to the same length as this array.
     */
    public static String[] topKeys;

    public static String[] topValues;
    
    public static int[] topIcons;
    
    public static String[] bottomKeys;

    public static String[] bottomValues;

    public static int[] bottomIcons;

    public static void load(Context context){
        topKeys = getTopKeys(context);
        topValues = getTopValues(context);
        topIcons = getTopIcons(context);
        
        bottomKeys = getBottomKeys(context);
        bottomValues = getBottomValues(context);
        bottomIcons = getBottomIcons(context);
    }
    
    public static String[] getBottomKeys(Context context) {
        return context.getResources()
                .getStringArray(R.array.cstmBottomKey);
    }
    
    public static String[] getBottomValues(Context context) {
        return context.getResources().getStringArray(
                R.array.cstmBottomValue);
    }
    
    /**
     * Sizes the icon array from the key array, not the value array, and fills every slot with the
     * same search-layer drawable. For example, three bottom keys give three copies of that
     * drawable's ID.
     */
    public static int[] getBottomIcons(Context context) {
        String[] keys = context.getResources()
                .getStringArray(R.array.cstmBottomKey);
        int[] icons = new int[keys.length];
        for (int i = 0; i < icons.length; i++) {
            icons[i] = R.drawable.bbk_search_layer;
        }
        return icons;
    }
    
    public static String[] getTopKeys(Context context){
        return context.getResources().getStringArray(R.array.cstmTopKey);
    }
    
    public static String[] getTopValues(Context context){
        return context.getResources().getStringArray(R.array.cstmTopValue);
    }
    
    public static int[] getTopIcons(Context context){
        String[] keys = context.getResources().getStringArray(R.array.cstmTopKey);
        int[] icons = new int[keys.length];
        for(int i= 0;i<icons.length;i++){
            icons [i]= R.drawable.bbk_search_layer;
        }
        return icons;
    }
}
