/*
 * Describes a keyword POI search limited to a caller-supplied area bound, run by search() through
 * SearchManager.searchPoiInArBound. It keeps two bounds: searchAreaBound from the caller, and
 * mapBound, which defaults to the current view bound from MapStatusSourceImpl. Every constructor
 * reaches the eight-argument one. The short forms use page 0, the current map level truncated to
 * int, and, unless given, the roam city id and a null mapLoc.
 */
package com.baidu.mapframework.query;

import com.baidu.mapframework.common.mapview.MapStatusSourceImpl;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.parser.SearchManager;

import java.util.Map;

public class KeywordAreaSearchTask extends SearchWrapper {

    private String keyword;
    private int cityId;
    private int pageNum;
    private MapBound searchAreaBound;
    private MapBound mapBound;
    private int mapLevel;
    private Map<String, Object> extParam;
    private Point mapLoc;

    /**
     * The city id, level and view bound are all read now, at construction, not when search() runs.
     */
    public KeywordAreaSearchTask(String keyword, MapBound searchAreaBound,
            Map<String, Object> extParam) {
        this(keyword, MapStatusSourceImpl.getInstance().getRoamCityId(), 0,
                (int) MapStatusSourceImpl.getInstance().getLevel(),
                searchAreaBound, MapStatusSourceImpl.getInstance().getBound(),
                null, extParam);
    }

    public KeywordAreaSearchTask(String keyword, MapBound searchAreaBound,
    		Point mapLoc, Map<String, Object> extParam) {
    	this(keyword, MapStatusSourceImpl.getInstance().getRoamCityId(), 0,
                (int) MapStatusSourceImpl.getInstance().getLevel(),
                searchAreaBound, MapStatusSourceImpl.getInstance().getBound(),
                mapLoc, extParam);
    }
    
    /**
     * Only the city id is the caller's here; the level and view bound still come from the current
     * map state.
     */
    public KeywordAreaSearchTask(String keyword, int cityId,
            MapBound searchAreaBound, Point mapLoc, Map<String, Object> extParam) {
        this(keyword, cityId, 0, (int) MapStatusSourceImpl.getInstance().getLevel(),
                searchAreaBound, MapStatusSourceImpl.getInstance().getBound(),
                mapLoc, extParam);
    }

    /**
     * Here the caller sets the view bound as well, and mapLoc is null.
     */
    public KeywordAreaSearchTask(String keyword, int cityId,
            MapBound searchAreaBound, MapBound mapBound,
            Map<String, Object> extParam) {
        this(keyword, cityId, 0, (int) MapStatusSourceImpl.getInstance().getLevel(),
                searchAreaBound, mapBound, null, extParam);
    }

    /**
     * In this parameter list mapLevel comes before the two bounds, unlike CityKeywordSearchTask,
     * where the bound precedes the level.
     */
    public KeywordAreaSearchTask(String keyword, int cityId, int pageNum,
            int mapLevel, MapBound searchAreaBound, MapBound mapBound,
            Map<String, Object> extParam) {
        this(keyword, cityId, pageNum, mapLevel, searchAreaBound, mapBound,
        		null, extParam);

    }

    /**
     * searchAreaBound and mapBound share a type, so swapping them still compiles. The first is the
     * caller's search area; the second is passed as the view bound.
     */
    public KeywordAreaSearchTask(String keyword, int cityId, int pageNum,
            int mapLevel, MapBound searchAreaBound, MapBound mapBound,
            Point mapLoc, Map<String, Object> extParam) {
        this.keyword = keyword;
        this.cityId = cityId;
        this.pageNum = pageNum;
        this.searchAreaBound = searchAreaBound;
        this.mapBound = mapBound;
        this.mapLevel = mapLevel;
        this.mapLoc = mapLoc;
        this.extParam = extParam;
    }

    @Override
    boolean search() {
        // Level goes before both bounds here, matching this class's constructor order.
        return SearchManager.getInstance().searchPoiInArBound(keyword, cityId,
                pageNum, mapLevel, searchAreaBound, mapBound, mapLoc, extParam);
    }

}
