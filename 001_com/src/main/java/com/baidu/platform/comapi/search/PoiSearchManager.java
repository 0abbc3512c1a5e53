package com.baidu.platform.comapi.search;

import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.geo.Point;

import java.util.Map;

/**
 * POI检索入口，与SearchEngine的关键字检索相同
 */
public class PoiSearchManager {
    private static final PoiSearchManager INSTANCE = new PoiSearchManager();

    public static PoiSearchManager getInstance() {
        return INSTANCE;
    }

    public boolean search(String key, int cityId, int pageNum, int pageSize, MapBound bound, int level,
                          Point location, Map<String, Object> extParams) {
        return SearchEngine.getInstance().keywordSearch(key, cityId, pageNum, pageSize, bound, level,
                location, extParams);
    }

    public void cancel() {
        SearchEngine.getInstance().cancelRequest();
    }
}
