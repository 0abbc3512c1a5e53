/*
 * Builds the keyword search parameters into a Bundle and sends them as a common-place request
 * through NetworkDataManager. The result comes back asynchronously as result type 1 to that
 * manager's listener. The returned boolean only tells whether the request was handed to the
 * client, and it is false when the client could not be created.
 */
package com.baidu.platform.comapi.search;

import android.os.Bundle;

import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.network.NetworkDataManager;

import java.util.Map;

/**
 * 关键字检索常用地点，交给个人中心引擎（结果类型1），结果经NetworkDataManager到PersonalCenterManager
 */
public class SearchEngine {
    private static final SearchEngine INSTANCE = new SearchEngine();

    public static SearchEngine getInstance() {
        return INSTANCE;
    }

    /**
     * Keys as in the engine's POI search. Null extParams values are skipped, the others are sent
     * as their toString().
     */
    public boolean keywordSearch(String key, int cityId, int pageNum, int pageSize, MapBound bound,
                                 int level, Point location, Map<String, Object> extParams) {
        Bundle param = new Bundle();
        param.putString("keyword", key);
        param.putInt("pagenum", pageNum);
        param.putInt("count", pageSize);
        // The city id travels as a string, while paging and level travel as ints.
        param.putString("cityid", String.valueOf(cityId));
        param.putInt("level", level);
        // Without a bound the four corner keys are left out altogether; they are not zeroed.
        if (bound != null) {
            param.putInt("ll_x", bound.leftBottomPt.x);
            param.putInt("ll_y", bound.leftBottomPt.y);
            param.putInt("ru_x", bound.rightTopPt.x);
            param.putInt("ru_y", bound.rightTopPt.y);
        }
        // The location keys appear only when a location is given.
        if (location != null) {
            param.putInt("loc_x", location.x);
            param.putInt("loc_y", location.y);
        }
        if (extParams != null) {
            Bundle ext = new Bundle();
            for (Map.Entry<String, Object> e : extParams.entrySet()) {
                if (e.getValue() != null) {
                    // Values go in as strings whatever their type, so an Integer 5 arrives as "5".
                    ext.putString(e.getKey(), e.getValue().toString());
                }
            }
            // An extparams bundle is attached even when every value was null and it ends up empty.
            param.putBundle("extparams", ext);
        }
        return NetworkDataManager.getInstance().requestCommonPlace(param);
    }

    public void cancelRequest() {
        // Goes to the same client call as any other cancel there, which is its common-place
        // cancel.
        NetworkDataManager.getInstance().cancelRequest();
    }
}
