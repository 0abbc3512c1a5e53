/*
 * Packs a route query whose start and end each carry a point, a name and their own city id, plus a
 * separate cityId. When search() runs, all seven go to SearchManager.searchBusRouteWithCity;
 * nothing is defaulted.
 */
package com.baidu.mapframework.query;

import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.parser.SearchManager;

public class CrossCityRouteTask extends SearchWrapper {

	private int cityId;
	private Point startPoint;
	private String startName;
	private int startCityId;
	private Point endPoint;
	private String endName;
	private int endCityId;
	
	public CrossCityRouteTask(int cityId, Point startPoint, String startName,
			int startCityId, Point endPoint, String endName, int endCityId) {
		super();
		this.cityId = cityId;
		this.startPoint = startPoint;
		this.startName = startName;
		this.startCityId = startCityId;
		this.endPoint = endPoint;
		this.endName = endName;
		this.endCityId = endCityId;
	}
	
	@Override
	boolean search() {
		// cityId, startCityId and endCityId are all ints, so a wrong order against SearchManager's
		// signature would still compile.
		return SearchManager.getInstance().searchBusRouteWithCity(cityId, startPoint, startName, startCityId, endPoint, endName, endCityId);
	}

}
