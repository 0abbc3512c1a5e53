package com.baidu.baidumaps.route.util;

import android.text.TextUtils;

import com.baidu.mapframework.common.search.RouteSearchParam;
import com.baidu.platform.comapi.fav.FavoriteManager;
import com.baidu.platform.comapi.fav.RouteHisInfo;
import com.baidu.platform.comapi.fav.RoutePoint;

public class RouteHistoryHelper {

    public RouteHistoryHelper() {}

    /**
     * Saves the searched start and end as one route history record. A null param skips the filling
     * step, but an empty record still reaches syncFavorite.
     */
    public static void saveRouteHistory(RouteSearchParam mRouteSearchParam) {
        FavoriteManager history = FavoriteManager.getInstance();
        RouteHisInfo historyinfo = new RouteHisInfo();
        if (mRouteSearchParam != null) {
            // If either keyword is empty, the method returns and nothing is recorded.
            if (TextUtils.isEmpty(mRouteSearchParam.endNode.keyword)
                    || TextUtils.isEmpty(mRouteSearchParam.startNode.keyword)) {
                return;
            } else {
                historyinfo.cityId = mRouteSearchParam.cityId;
            }
            historyinfo.pathType = 0;
            RoutePoint startFavNode = new RoutePoint();
            startFavNode.name = mRouteSearchParam.startNode.keyword;
            startFavNode.point = mRouteSearchParam.startNode.point;
            startFavNode.cityId = mRouteSearchParam.startCityId;
            startFavNode.uid = mRouteSearchParam.startNode.uid;
            startFavNode.type = mRouteSearchParam.startNode.type;

            RoutePoint endFavNode = new RoutePoint();
            endFavNode.name = mRouteSearchParam.endNode.keyword;
            endFavNode.point = mRouteSearchParam.endNode.point;
            endFavNode.cityId = mRouteSearchParam.endCityId;
            endFavNode.uid = mRouteSearchParam.endNode.uid;
            endFavNode.type = mRouteSearchParam.endNode.type;

            historyinfo.startNode = startFavNode;
            historyinfo.endNode = endFavNode;
            // addTime holds epoch milliseconds as a decimal string.
            historyinfo.addTime = String.valueOf(System.currentTimeMillis());
        }
        history.syncFavorite(historyinfo.buildKey(), historyinfo, 4);
    }
}
