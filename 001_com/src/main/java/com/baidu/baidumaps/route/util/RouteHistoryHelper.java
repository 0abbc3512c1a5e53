/*
 * Turns a route search's start and end into a route-history record and hands it to
 * FavoriteManager.syncFavorite, keyed by the record's buildKey(). Each end's name, point and
 * routeType are copied, and its endName goes to uid. The param's mode, startIndex and endIndex
 * fill the cityId fields.
 */
package com.baidu.baidumaps.route.util;

import android.text.TextUtils;

import com.baidu.mapframework.common.search.RouteSearchParam;
import com.baidu.platform.comapi.fav.FavoriteManager;
import com.baidu.platform.comapi.fav.RouteHisInfo;
import com.baidu.platform.comapi.fav.RoutePoint;

public class RouteHistoryHelper {

    public RouteHistoryHelper() {}

    public static void saveRouteHistory(RouteSearchParam mRouteSearchParam) {
        FavoriteManager history = FavoriteManager.getInstance();
        RouteHisInfo historyinfo = new RouteHisInfo();
        if (mRouteSearchParam != null) {
            // A blank start or end name returns without saving anything. A null param instead
            // skips all the copying and still syncs a bare RouteHisInfo.
            if (TextUtils.isEmpty(mRouteSearchParam.endNode.startName)
                    || TextUtils.isEmpty(mRouteSearchParam.startNode.startName)) {
                return;
            } else {
                historyinfo.cityId = mRouteSearchParam.mode;
            }
            historyinfo.pathType = 0;
            RoutePoint startFavNode = new RoutePoint();
            startFavNode.name = mRouteSearchParam.startNode.startName;
            startFavNode.point = mRouteSearchParam.startNode.point;
            startFavNode.cityId = mRouteSearchParam.startIndex;
            startFavNode.uid = mRouteSearchParam.startNode.endName;
            startFavNode.type = mRouteSearchParam.startNode.routeType;

            RoutePoint endFavNode = new RoutePoint();
            endFavNode.name = mRouteSearchParam.endNode.startName;
            endFavNode.point = mRouteSearchParam.endNode.point;
            endFavNode.cityId = mRouteSearchParam.endIndex;
            endFavNode.uid = mRouteSearchParam.endNode.endName;
            endFavNode.type = mRouteSearchParam.endNode.routeType;

            historyinfo.startNode = startFavNode;
            historyinfo.endNode = endFavNode;
            // The add time is the current epoch milliseconds as a decimal string.
            historyinfo.addTime = String.valueOf(System.currentTimeMillis());
        }
        history.syncFavorite(historyinfo.buildKey(), historyinfo, 4);
    }
}
