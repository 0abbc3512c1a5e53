/*
 * Runs a keyword POI search for a numeric city id via SearchManager.searchPoiByCityId from
 * search(). Constructors chain down to the seven-argument one. The defaults are page 0, the map
 * level truncated to int, the roam city id and view bound from MapStatusSourceImpl, and a null
 * mapLoc, all read when the task is built.
 */
package com.baidu.mapframework.query;

import com.baidu.mapframework.common.mapview.MapStatusSourceImpl;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.parser.SearchManager;

import java.util.Map;

public class KeywordMapSearchTask extends SearchWrapper {

	private String keyword;
	private int cityId;
	private int pageNum;
	private MapBound mapBound;
	private int mapLevel;
	private Point mapLoc;
	private Map<String, Object> extParam;
	
	/**
	 * Everything except keyword and extParam comes from the current map state.
	 */
	public KeywordMapSearchTask(String keyword, Map<String, Object> extParam) {
		this(keyword, MapStatusSourceImpl.getInstance().getRoamCityId(), 0, MapStatusSourceImpl.getInstance().getBound(), (int) MapStatusSourceImpl.getInstance().getLevel(), null, extParam);
	}
	
	/**
	 * When a point is given, the view bound still defaults to the current one.
	 */
	public KeywordMapSearchTask(String keyword, int cityId, Point mapLoc, Map<String, Object> extParam) {
		this(keyword, cityId, 0, MapStatusSourceImpl.getInstance().getBound(), (int) MapStatusSourceImpl.getInstance().getLevel(), mapLoc, extParam);
	}
	
	/**
	 * Uses the caller's bound and the current level, with no location point.
	 */
	public KeywordMapSearchTask(String keyword, int cityId, MapBound mapBound, Map<String, Object> extParam) {
		this(keyword, cityId, 0, mapBound, (int) MapStatusSourceImpl.getInstance().getLevel(), null, extParam);
	}

	/**
	 * Lets the caller pick the page, for example pageNum 2 with everything else as passed; mapLoc
	 * stays null.
	 */
	public KeywordMapSearchTask(String keyword, int cityId, int pageNum, MapBound mapBound, int mapLevel, Map<String, Object> extParam) {
		this(keyword, cityId, pageNum, mapBound, mapLevel, null, extParam);
	}
	
	public KeywordMapSearchTask(String keyword, int cityId, int pageNum, MapBound mapBound, int mapLevel, Point mapLoc, Map<String, Object> extParam) {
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
		// Returns SearchManager's result unchanged.
		return SearchManager.getInstance().searchPoiByCityId(keyword, cityId, pageNum, mapBound, mapLevel, mapLoc, extParam);
	}

}
