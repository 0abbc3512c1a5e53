/*
 * Holds the arguments for a POI search over an array of area location strings. When search() runs,
 * it passes them unchanged to SearchManager.searchPoiInPoints and returns that result. The shorter
 * constructors fill in the roam city id, the current map bound and the map level from
 * MapStatusSourceImpl, and use a POI count of 20.
 */
package com.baidu.mapframework.query;

import com.baidu.mapframework.common.mapview.MapStatusSourceImpl;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.parser.SearchManager;

public class AreaSearchTask extends SearchWrapper{

	private String keyword;
	private String[] areaLocInfo;
	private int cityId;
	private int poiCount;
	private MapBound mapBound;
	private int mapLevel;
	
	public AreaSearchTask(String keyword, String[] areaLocInfo) {
		// Map state is a snapshot taken at construction. If the map moves before search() runs,
		// the stored bound and level are stale. The level is cast to int, so a level of 15.7
		// becomes 15.
		this(keyword, areaLocInfo, MapStatusSourceImpl.getInstance().getRoamCityId(), 20, MapStatusSourceImpl.getInstance().getBound(), (int) MapStatusSourceImpl.getInstance().getLevel());
	}
	
	public AreaSearchTask(String keyword, String[] areaLocInfo, int poiCount) {
		this(keyword, areaLocInfo, MapStatusSourceImpl.getInstance().getRoamCityId(), poiCount, MapStatusSourceImpl.getInstance().getBound(), (int) MapStatusSourceImpl.getInstance().getLevel());
	}
	
	public AreaSearchTask(String keyword, String[] areaLocInfo, int cityId, MapBound mapBound) {
		this(keyword, areaLocInfo, cityId, 20, mapBound, (int) MapStatusSourceImpl.getInstance().getLevel());
	}
	
	public AreaSearchTask(String keyword, String[] areaLocInfo, int cityId, MapBound mapBound,
			int mapLevel) {
		this(keyword, areaLocInfo, cityId, 20, mapBound, mapLevel);
	}
	
	/**
	 * Every constructor ends here. The areaLocInfo array is stored by reference, so later changes
	 * to the caller's array reach the search.
	 */
	public AreaSearchTask(String keyword, String[] areaLocInfo, int cityId, int poiCount, MapBound mapBound,
			int mapLevel) {
		this.keyword = keyword;
		this.areaLocInfo = areaLocInfo;
		this.cityId = cityId;
		this.poiCount = poiCount;
		this.mapBound = mapBound;
		this.mapLevel = mapLevel;
	}
	
	@Override
	boolean search() {
		return SearchManager.getInstance().searchPoiInPoints(keyword, areaLocInfo, cityId, poiCount, mapBound, mapLevel);
	}

}
