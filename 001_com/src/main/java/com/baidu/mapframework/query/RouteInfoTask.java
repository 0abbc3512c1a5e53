/*
 * Describes a route query between two NavigationParam endpoints within a city name, with an int
 * strategy, and sends it to SearchManager.searchRouteInCityName from search(). The short
 * constructor fills the city with the roam city id as a string, plus the current bound and
 * truncated level, all read from MapStatusSourceImpl at construction.
 */
package com.baidu.mapframework.query;

import com.baidu.mapframework.common.mapview.MapStatusSourceImpl;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.parser.NavigationParam;
import com.baidu.platform.comapi.parser.SearchManager;

import java.util.Map;

public class RouteInfoTask extends SearchWrapper {
	
	private NavigationParam startInfo;
	private NavigationParam endInfo;
	private String cityName;
	private MapBound mapBound;
	private int mapLevel;
	private int strategy;
	private Map<String, Object> extParam;
	
	public RouteInfoTask(NavigationParam startInfo, NavigationParam endInfo,
			int strategy, Map<String, Object> extParam) {
		// The city id becomes the cityName string, so 289 turns into "289", and the map level
		// loses its fraction.
		this(startInfo, endInfo, String.valueOf(MapStatusSourceImpl.getInstance().getRoamCityId()), MapStatusSourceImpl.getInstance().getBound(), (int)MapStatusSourceImpl.getInstance().getLevel(), strategy, extParam);
	}
	
	public RouteInfoTask(NavigationParam startInfo, NavigationParam endInfo,
			String cityName, MapBound mapBound, int mapLevel, int strategy,
			Map<String, Object> extParam) {
		super();
		this.startInfo = startInfo;
		this.endInfo = endInfo;
		this.cityName = cityName;
		this.mapBound = mapBound;
		this.mapLevel = mapLevel;
		this.strategy = strategy;
		this.extParam = extParam;
	}

	/* (non-Javadoc)
	 * @see com.baidu.mapframework.query.SearchWrapper#search()
	 */
	@Override
	boolean search() {
		// mapLevel and strategy are adjacent ints in this call, so their order must match
		// SearchManager's parameter list or the values silently trade places.
		boolean success = SearchManager.getInstance()
				.searchRouteInCityName(startInfo, endInfo, cityName, mapBound,
						mapLevel, strategy, extParam);
		return success;
	}

}
