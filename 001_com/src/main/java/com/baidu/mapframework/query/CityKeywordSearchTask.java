/*
 * Carries a keyword POI search scoped by a city name and passes it to
 * SearchManager.searchPoiInCityName from search(). Every constructor funnels into the
 * seven-argument one. The short forms start at page 0, take the map level from MapStatusSourceImpl
 * at construction (truncated to int), and leave mapLoc null unless a point is supplied.
 */
package com.baidu.mapframework.query;

import com.baidu.mapframework.common.mapview.MapStatusSourceImpl;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.parser.SearchManager;

import java.util.Map;

public class CityKeywordSearchTask extends SearchWrapper {

	private String keyword;
	private String cityName;
	private int pageNum;
	private MapBound mapBound;
	private int mapLevel;
	private Map<String, Object> extParam;
	private Point mapLoc;
	
	public CityKeywordSearchTask(String keyword, Map<String, Object> extParam) {
		// No city name is given here, so the numeric roam city id is turned into a string and
		// stored as cityName; for example, id 131 becomes "131".
		this(keyword, String.valueOf(MapStatusSourceImpl.getInstance().getRoamCityId()), 0, MapStatusSourceImpl.getInstance().getBound(), (int) MapStatusSourceImpl.getInstance().getLevel(), null, extParam);
	}
	
	public CityKeywordSearchTask(String keyword, String cityName, MapBound mapBound, Map<String, Object> extParam) {
		this(keyword, cityName, 0, mapBound, (int) MapStatusSourceImpl.getInstance().getLevel(), null, extParam);
	}
	
	public CityKeywordSearchTask(String keyword, String cityName, Point  mapLoc, Map<String, Object> extParam) {
		this(keyword, cityName, 0, MapStatusSourceImpl.getInstance().getBound(), (int) MapStatusSourceImpl.getInstance().getLevel(), mapLoc, extParam);
	}
	
	public CityKeywordSearchTask(String keyword, String cityName, MapBound mapBound, Point  mapLoc, Map<String, Object> extParam) {
		this(keyword, cityName, 0, mapBound, (int) MapStatusSourceImpl.getInstance().getLevel(), mapLoc, extParam);
	}
	
	/**
	 * This form passes a null mapBound instead of the current view bound, unlike the other short
	 * constructors.
	 */
	public CityKeywordSearchTask(String keyword, String cityName, Map<String, Object> extParam) {
		this(keyword, cityName, 0, null, (int) MapStatusSourceImpl.getInstance().getLevel(), null, extParam);
	}
	
	public CityKeywordSearchTask(String keyword, String cityName, int pageNum, MapBound mapBound, int mapLevel,  Map<String, Object> extParam) {
		this(keyword, cityName, pageNum, mapBound, mapLevel, null, extParam);
	}

	/**
	 * pageNum is stored as given, while the other constructors pass 0. extParam and mapLoc are
	 * kept by reference.
	 */
	public CityKeywordSearchTask(String keyword, String cityName, int pageNum, MapBound mapBound, int mapLevel,  Point  mapLoc, Map<String, Object> extParam) {
		this.keyword = keyword;
		this.cityName = cityName;
		this.pageNum = pageNum;
		this.mapBound = mapBound;
		this.mapLevel = mapLevel;
		this.mapLoc = mapLoc;
		this.extParam = extParam;
	}
	
	@Override
	boolean search() {
		// Returns exactly what SearchManager reports; this class adds no handling of its own.
		return SearchManager.getInstance().searchPoiInCityName(keyword, cityName, pageNum, mapBound, mapLevel,  mapLoc, extParam);
	}

}
