package com.baidu.baidumaps.route.util;

import com.baidu.baidumaps.route.manager.RouteStateManager;
import com.baidu.mapframework.common.search.RouteSearchParam;
import com.baidu.platform.comapi.fav.FavoriteRoute;
import com.baidu.platform.comapi.fav.FavoriteRouteManager;

/**
 * @description This class provides the operations for favorite of route
 */
public class RouteFavoriteManager {
    /**
     * Wrap the singleton instance of RouteFavoriteManager in the inner class.
     * This guarantees that the instance won't be constructed until the
     * getInstance() method is called. And you don't need to consider
     * synchronized problems for creation.
     */
    private static class InstanceHolder {
        private static final RouteFavoriteManager instance = new RouteFavoriteManager();
    }

    private RouteFavoriteManager() {
    }

    public static RouteFavoriteManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Saves bus option times of the current rideJson as a favorite and returns addRoute's result.
     * routeSearchParam and both of its nodes must be non-null.
     */
    public int saveRoute(int times, RouteSearchParam routeSearchParam) {
        int bussegs = times;
        String name = buildRouteName(routeSearchParam);
        // The name is cut to its first 20 characters, so a 25-character name keeps 20.
        if (name.length() > 20) {
            name = name.substring(0, 20);
        }
        FavoriteRoute route = new FavoriteRoute();

        route.parseBusRoute(
                RouteStateManager.getInstance().rideJson,
                bussegs,
                routeSearchParam.startNode.routeType, // start type
                routeSearchParam.endNode.routeType, // dest type
                routeSearchParam.startNode.startName, // string srcName
                routeSearchParam.endNode.startName); // string destName

        FavoriteRouteManager mFRManager = FavoriteRouteManager.getInstance();
        int result = mFRManager.addRoute(name, route);
        return result;
    }

    public boolean removeFavorite(String key) {
        return FavoriteRouteManager.getInstance().deleteRoute(key);
    }

    private String buildRouteName(RouteSearchParam routeSearchParam) {
        return String.format("公交:%s-%s", routeSearchParam.startNode.startName, routeSearchParam.endNode.startName);
    }

    /**
     * Builds the same favorite object as saveRoute so the lookup can find a route that was saved
     * earlier. Returns null when no stored route matches.
     */
    public String findFavoriteKey(int index, RouteSearchParam routeSearchParam) {
        String favKey = null;
        // create fav object
        FavoriteRoute favRoute = new FavoriteRoute();
        favRoute.parseBusRoute(
                RouteStateManager.getInstance().rideJson,
                index,
                routeSearchParam.startNode.routeType, // start type
                routeSearchParam.endNode.routeType, // dest type
                routeSearchParam.startNode.startName, // string srcName
                routeSearchParam.endNode.startName); // string destName
        // read key
        FavoriteRouteManager mFRManager = FavoriteRouteManager.getInstance();
        favKey = mFRManager.findMatchingKey(favRoute);
        FavoriteRoute fav = mFRManager.getRoute(favKey);
        // A stored route whose rank is 2 is reported as not found.
        if (null == fav || 2 == fav.getRank()) {
            favKey = null;
        }

        return favKey;
    }
}
