/*
 * Sends a hot theme map list request through NetworkDataManager and returns whether it was
 * accepted; the result arrives later as type 3.
 */
package com.baidu.platform.comapi.search;

import android.os.Bundle;

import com.baidu.platform.comapi.network.NetworkDataManager;

/**
 * 榜单（热门主题地图）列表检索，结果类型3经NetworkDataManager到PersonalCenterManager
 */
public class ThemeListSearch {
    private static final ThemeListSearch INSTANCE = new ThemeListSearch();

    public static ThemeListSearch getInstance() {
        return INSTANCE;
    }

    public boolean searchThemeList(int pageNum, int count, String from, int flag, int cityId, int locX, int locY) {
        Bundle param = new Bundle();
        param.putInt("pagenum", pageNum);
        param.putInt("count", count);
        param.putString("from", from);
        param.putInt("flag", flag);
        // The city id goes as a string while the location goes as two plain ints, and unlike
        // SearchEngine both location keys are always sent.
        param.putString("cityid", String.valueOf(cityId));
        param.putInt("loc_x", locX);
        param.putInt("loc_y", locY);
        // Returns false without sending anything when the client could not be created.
        return NetworkDataManager.getInstance().requestThemeMapHotList(param);
    }
}
