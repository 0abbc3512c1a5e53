/*
 * Sends a theme map details request through NetworkDataManager and returns whether the client
 * accepted it; the result arrives later as type 4.
 */
package com.baidu.platform.comapi.search;

import android.os.Bundle;

import com.baidu.platform.comapi.network.NetworkDataManager;

/**
 * 主题地图详情检索，结果类型4经NetworkDataManager到PersonalCenterManager
 */
public class SearchManager {
    private static final SearchManager INSTANCE = new SearchManager();

    public static SearchManager getInstance() {
        return INSTANCE;
    }

    public boolean search(int pageNum, int count, String from, String themeId, int flag) {
        Bundle param = new Bundle();
        param.putInt("pagenum", pageNum);
        param.putInt("count", count);
        param.putString("from", from);
        // The theme id is sent under the key "uid".
        param.putString("uid", themeId);
        param.putInt("flag", flag);
        // False when the client failed to be created, because no request is made then.
        return NetworkDataManager.getInstance().requestThemeMapDetails(param);
    }
}
