/*
 * Holds the start point, end point, city names, map view and extra parameters of a driving route
 * request. On search() it hands them to SearchManager.searchDrivingRouteInCityNames and returns
 * that result. Callers may give every value, or use the shorter constructor to take the view from
 * the current map status.
 */
package com.baidu.mapframework.query;

import com.baidu.mapframework.common.mapview.MapStatusSourceImpl;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.parser.NavigationParam;

import java.util.Map;

public class RoutePlanSearchWrapper extends SearchWrapper {

    private NavigationParam startInfo;
    private NavigationParam endInfo;
    private String currentCityName;
    private String startCityName;
    private String endCityName;
    private MapBound mapBound;
    private int mapLevel;
    private Map<String, Object> extParam;

    public RoutePlanSearchWrapper(NavigationParam startInfo,
                                  NavigationParam endInfo, String startCityName,
                                  String endCityName, Map<String, Object> extParam) {
        // The current city is the roaming city id turned into text, so id 131 is passed as "131".
        // Bound and level are captured here, not when search() runs, and the level is cast to int.
        this(startInfo, endInfo,
                String.valueOf(MapStatusSourceImpl.getInstance().getRoamCityId()),
                startCityName, endCityName, MapStatusSourceImpl.getInstance()
                        .getBound(), (int) MapStatusSourceImpl.getInstance()
                        .getLevel(), extParam);
    }

    public RoutePlanSearchWrapper(NavigationParam startInfo,
                                  NavigationParam endInfo, String currentCityName,
                                  String startCityName, String endCityName, MapBound mapBound,
                                  int mapLevel, Map<String, Object> extParam) {
        this.startInfo = startInfo;
        this.endInfo = endInfo;
        this.currentCityName = currentCityName;
        this.startCityName = startCityName;
        this.endCityName = endCityName;
        this.mapBound = mapBound;
        this.mapLevel = mapLevel;
        this.extParam = extParam;
    }

    @Override
    boolean search() {
        // extParam is passed on as the same map reference, so entries changed in that map after
        // construction are seen by the search.
        return com.baidu.platform.comapi.parser.SearchManager.getInstance()
                .searchDrivingRouteInCityNames(startInfo, endInfo,
                        currentCityName, startCityName, endCityName, mapBound,
                        mapLevel, extParam);
    }

}
