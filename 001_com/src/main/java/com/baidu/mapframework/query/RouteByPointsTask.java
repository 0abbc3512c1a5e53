/*
 * Stores a city id, start and end points with names, and a route index, then hands them in that
 * order to SearchManager.searchBusRoute from search(). No value is defaulted, so every argument
 * comes from the caller.
 */
package com.baidu.mapframework.query;

import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.parser.SearchManager;

public class RouteByPointsTask extends SearchWrapper {

	private int cityId;
	private Point startPoint;
	private String startName;
	private Point endPoint;
	private String endName;
	private int routeIndex;
	
	public RouteByPointsTask(int cityId, Point startPoint, String startName,
			Point endPoint, String endName, int routeIndex) {
		this.cityId = cityId;
		this.startPoint = startPoint;
		this.startName = startName;
		this.endPoint = endPoint;
		this.endName = endName;
		this.routeIndex = routeIndex;
	}
	
	@Override
	boolean search() {
		return SearchManager.getInstance().searchBusRoute(cityId, startPoint, startName, endPoint, endName, routeIndex);
	}

}
