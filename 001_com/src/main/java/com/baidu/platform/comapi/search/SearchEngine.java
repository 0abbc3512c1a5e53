package com.baidu.platform.comapi.search;

import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.parser.SearchManager;

import java.util.Map;

/**
 * 关键字检索入口，交给parser.SearchManager按城市id检索，结果经检索结果监听者返回
 */
public class SearchEngine {
    private static final SearchEngine INSTANCE = new SearchEngine();

    public static SearchEngine getInstance() {
        return INSTANCE;
    }

    public boolean keywordSearch(String key, int cityId, int pageNum, int pageSize, MapBound bound,
                                 int level, Point location, Map<String, Object> extParams) {
        SearchManager manager = SearchManager.getInstance();
        manager.setPageSize(pageSize);
        return manager.searchPoiInCityId(key, cityId, pageNum, bound, level, location, extParams);
    }

    public void cancelRequest() {
        SearchManager.getInstance().cancelSearch();
    }
}
