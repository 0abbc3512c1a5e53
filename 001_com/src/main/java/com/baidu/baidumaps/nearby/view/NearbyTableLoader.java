/*
 * Picks the hot-word data for a nearby-search table and hands it, with two click listeners, to the
 * TableAB found inside the given view, which then draws itself. The shared instance keeps no state
 * of its own. Each call reads the roaming city from the map status source and chooses between the
 * fetched result and the configured default words.
 */
package com.baidu.baidumaps.nearby.view;

import android.view.View;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.hotwords.HotWordsFetcher;
import com.baidu.baidumaps.common.hotwords.HotWordsResult;
import com.baidu.baidumaps.common.searchkey.HotWordsConfig;
import com.baidu.mapframework.common.mapview.MapStatusSource;
import com.baidu.mapframework.common.mapview.MapStatusSourceImpl;

public class NearbyTableLoader {
    private static NearbyTableLoader sInstance;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static NearbyTableLoader getInstance() {
        if (sInstance == null) {
            sInstance = new NearbyTableLoader();
        }
        return sInstance;
    }

    /**
     * 显示热词
     * 
     * @param tableView
     * @param locCityId
     * @param isMore
     *            是否是"更多"布局
     */
    public void showHotWords(View tableView, int locCityId, View.OnClickListener mHotWordsButtonOnClickListoner, View.OnClickListener mMoreClickListoner, boolean isMore) {

        MapStatusSource mapInfo = MapStatusSourceImpl
                .getInstance();
        int mcityId = mapInfo.getRoamCityId();

        // 当前城市与定位城市一致，且热词结果完整并属于当前城市时使用该结果，否则使用默认热词配置
        HotWordsResult result;
        if (mcityId != locCityId) {
            result = HotWordsConfig.getInstance().getHotWords();
        } else {
            result = HotWordsFetcher.getInstance().getResult();
            if (result == null || result.getPrimaryWords() == null
                    || result.getPrimaryWords().size() <= 0 || result.getNormalWords() == null
                    || result.getNormalWords().size() <= 0) {
                result = HotWordsConfig.getInstance().getHotWords();

            } else if (result.getCityId() != mcityId) {
                result = HotWordsConfig.getInstance().getHotWords();

            }
        }
        // The container is made visible first, so the table shows even if it was hidden before.
        tableView.setVisibility(View.VISIBLE);
        TableAB table = (TableAB) tableView
                .findViewById(R.id.scene_listitem_ab_tablelayout);
        // Old child views are removed before the new data and listeners are applied and the table
        // is drawn.
        table.removeAllViews();
        table.setHotData(result, isMore);
        table.setOnNearbySearchListener(mHotWordsButtonOnClickListoner);
        table.setMoreListener(mMoreClickListoner);
        table.drawTable();

    }

}
