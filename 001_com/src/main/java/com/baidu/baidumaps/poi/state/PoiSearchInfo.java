/*
 * Plain mutable holder for one POI search: query text, city and position, paging and result
 * counts, and display flags, all as public fields with no behaviour.
 */
package com.baidu.baidumaps.poi.state;

import com.baidu.platform.comapi.fav.FavoritePoi;
import com.baidu.platform.comapi.parser.BusResult;
import com.baidu.platform.comapi.parser.RouteSegment;
import com.baidu.platform.comapi.parser.TransitDetail;

public class PoiSearchInfo{
	public String currentPageKey;
	public RouteSegment searchParam;
	public TransitDetail detail;
	public BusResult poi;
	public String searchKey;
	public String keyword;
	public String rewriteCityName;
	public boolean isFromMap;
	public boolean isNearby;
	public int cityId;
	public int locX;
	public int locY;
	public int searchResultType;
	public boolean hasMore;
	public String uid;
	public String sortType;
	public int pageIndex;
	public int pageSize;
	public boolean isLoaded;
	public int totalCount;
	public FavoritePoi fav;
	public int zoomLevel;
	public String district;
	public String city;
	public int radius;
	public boolean isShowingResult;
	public boolean isSelected;
	/**
	 * This is the only field given an explicit start value; every other field keeps the Java
	 * default of null, 0 or false until a caller sets it.
	 */
	public boolean removeDuplicate = false;
	public String url;
	public int extra;
	public String title;
	public boolean isDirty;
}
