/*
 * Builds a route query between two NavigationParam endpoints that names the current, start and end
 * cities separately and can carry via points. search() sends it to
 * SearchManager.searchTransitRouteInCityNames. Constructors chain from seven to ten to eleven
 * arguments. The shortest fills currentCityName with the roam city id as a string and takes the
 * view bound and truncated level from MapStatusSourceImpl; the ten-argument form passes null
 * viaNodes.
 */
package com.baidu.mapframework.query;

import com.baidu.mapframework.common.mapview.MapStatusSourceImpl;
import com.baidu.platform.comapi.fav.NamedPoint;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.parser.NavigationParam;
import com.baidu.platform.comapi.parser.SearchManager;

import java.util.ArrayList;
import java.util.Map;

public class TransitRouteTask extends SearchWrapper {
	
	private NavigationParam startInfo;
	private NavigationParam endInfo;
	private String currentCityName;
	private String startCityName;
	private String endCityName;
	private MapBound mapBound;
	private int mapLevel;
	private int strategy;
	private int routeType;
	private Map<String, Object> extParam;
	private ArrayList<NamedPoint> viaNodes;
	
	public TransitRouteTask(NavigationParam startInfo, NavigationParam endInfo,
			String startCityName, String endCityName, int strategy,
			int routeType, Map<String, Object> extParam) {
		// Only the current city, bound and level come from map state; the start and end city names
		// are the caller's.
		this(startInfo, endInfo,
				String.valueOf(MapStatusSourceImpl.getInstance().getRoamCityId()),
				startCityName, endCityName,
				MapStatusSourceImpl.getInstance().getBound(),
				(int) MapStatusSourceImpl.getInstance().getLevel(), strategy,
				routeType, extParam);
	}
	
	public TransitRouteTask(NavigationParam startInfo, NavigationParam endInfo,
			String currentCityName, String startCityName, String endCityName,
			MapBound mapBound, int mapLevel, int strategy, int routeType,
			Map<String, Object> extParam) {
		// Passes null for viaNodes, which is stored and forwarded as is.
		this(startInfo, endInfo, currentCityName, startCityName, endCityName, mapBound, mapLevel, strategy, routeType, null, extParam);
	}
	
	/**
	 * viaNodes is stored by reference, so changes to the list before search() runs reach the
	 * query.
	 */
	public TransitRouteTask(NavigationParam startInfo, NavigationParam endInfo,
			String currentCityName, String startCityName, String endCityName,
			MapBound mapBound, int mapLevel, int strategy, int routeType, ArrayList<NamedPoint> viaNodes,
			Map<String, Object> extParam) {
		super();
		this.startInfo = startInfo;
		this.endInfo = endInfo;
		this.currentCityName = currentCityName;
		this.startCityName = startCityName;
		this.endCityName = endCityName;
		this.mapBound = mapBound;
		this.mapLevel = mapLevel;
		this.strategy = strategy;
		this.routeType = routeType;
		this.viaNodes = viaNodes;
		this.extParam = extParam;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.baidu.mapframework.query.SearchWrapper#search()
	 */
	@Override
	boolean search() {
		// Three city-name strings sit side by side here, so they must stay in the order current,
		// start, end, as stored.
		boolean success = SearchManager.getInstance()
				.searchTransitRouteInCityNames(startInfo, endInfo,
						currentCityName, startCityName, endCityName, mapBound,
						mapLevel, strategy, routeType, viaNodes, extParam);
		return success;
	}

}
