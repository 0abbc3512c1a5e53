/*
 * Bundles the arguments of a keyword search and, when search() is called, passes them unchanged to
 * SearchManager.searchWithHighlight, returning its boolean result. The short constructor fills
 * city, bound and level from the current map status.
 */
package com.baidu.mapframework.query;

import com.baidu.mapframework.common.mapview.MapStatusSourceImpl;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.geo.Point;

public class KeywordSearchWrapper extends SearchWrapper {

    private String keyword;
    private int searchType;
    private int cityId;
    private MapBound mapBound;
    private int mapLevel;
    private Point mapLoc;
    private String highLightFlag;

    /**
     * Reads the map status once, here at construction. A wrapper built now and run later searches
     * the city, bound and level that were current when it was built. The level is cast to int, so
     * any fractional part is dropped.
     */
    public KeywordSearchWrapper(String keyword,
                                int searchType, Point mapLoc, String highLightFlag) {
        this(keyword, searchType,
                MapStatusSourceImpl.getInstance().
                        getRoamCityId(),
                MapStatusSourceImpl.getInstance().
                        getBound(),
                (int) MapStatusSourceImpl.getInstance().
                        getLevel(),
                mapLoc, highLightFlag);
    }

    public KeywordSearchWrapper(String keyword, int searchType, int cityId, MapBound mapBound,
                                int mapLevel, Point mapLoc, String highLightFlag) {
        this.keyword = keyword;
        this.searchType = searchType;
        this.cityId = cityId;
        this.mapBound = mapBound;
        this.mapLevel = mapLevel;
        this.mapLoc = mapLoc;
        this.highLightFlag = highLightFlag;
    }

    @Override
    boolean search() {
        return com.baidu.platform.comapi.parser.SearchManager.getInstance()
                .searchWithHighlight(keyword, searchType, cityId, mapBound, mapLevel,
                        mapLoc, highLightFlag);
    }

}
