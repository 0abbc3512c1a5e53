/*
 * Runs a keyword POI search tied to a map location through SearchManager.searchPoiNearby from
 * search(). The short constructors use page 0 and the current map level truncated to int. The
 * three-argument form also takes the roam city id and the view bound from MapStatusSourceImpl at
 * construction.
 */
package com.baidu.mapframework.query;

import com.baidu.mapframework.common.mapview.MapStatusSourceImpl;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.parser.SearchManager;

import java.util.Map;

public class KeywordMapLocSearchTask extends SearchWrapper {
	private String keyword;
	private int cityId;
	private int pageNum;
	private MapBound mapBound;
	private int mapLevel;
	private Map<String, Object> extParam;
	private Point mapLoc;
	
	public KeywordMapLocSearchTask(String keyword, Point  mapLoc, Map<String, Object> extParam) {
		this(keyword, MapStatusSourceImpl.getInstance().getRoamCityId(), 0, MapStatusSourceImpl.getInstance().getBound(), (int) MapStatusSourceImpl.getInstance().getLevel(), mapLoc, extParam);
	}

	public KeywordMapLocSearchTask(String keyword, int cityId, MapBound mapBound, Point  mapLoc, Map<String, Object> extParam) {
		this(keyword, cityId, 0, mapBound, (int) MapStatusSourceImpl.getInstance().getLevel(), mapLoc, extParam);
	}
	
	/**
	 * No constructor supplies a default point, so a null mapLoc from the caller reaches
	 * SearchManager unchanged.
	 */
	public KeywordMapLocSearchTask(String keyword, int cityId, int pageNum, MapBound mapBound, int mapLevel,  Point mapLoc, Map<String, Object> extParam) {
		this.keyword = keyword;
		this.cityId = cityId;
		this.pageNum = pageNum;
		this.mapBound = mapBound;
		this.mapLevel = mapLevel;
		this.mapLoc = mapLoc;
		this.extParam = extParam;
	}
	
	@Override
	boolean search() {
		// Passes pageNum before mapBound and mapLevel, in the same order the fields were set.
		return SearchManager.getInstance().searchPoiNearby(keyword, cityId, pageNum, mapBound, mapLevel,mapLoc, extParam);
	}
}
