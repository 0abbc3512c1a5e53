/*
 * Holds the state of a bus route detail page, all read from and written back to the
 * RouteStateManager singleton. loadFromBundle must run first: it takes the search parameter, the
 * selected bus index and the title list from that singleton. When the bundle asks for page 3, it
 * first rebuilds detail data for every route. showSelectedRoute writes the selection back,
 * showSegment draws a route through RouteMapController, and the PageController hooks do nothing.
 */
package com.baidu.baidumaps.route.result;

import android.os.Bundle;
import android.view.View;

import com.baidu.baidumaps.route.manager.RouteStateManager;
import com.baidu.baidumaps.route.util.BusRouteDetailManager;
import com.baidu.baidumaps.route.util.RouteMapController;
import com.baidu.mapframework.app.mvc.PageController;
import com.baidu.mapframework.app.mvc.PageView;
import com.baidu.mapframework.common.search.RouteSearchParam;
import com.baidu.platform.comapi.parser.RouteSearchResult;

import java.util.ArrayList;
import java.util.HashMap;

public class RouteDetailController implements PageController {
 
	
	private RouteSearchParam searchParam = null;
	private int selectedIndex = 0;
	private ArrayList<HashMap<String, Object>> routeList = null;
	private int fromWhichPage = 0;
	
	public RouteSearchParam getSearchParam() {
		return searchParam;
	}
	
	public void showSelectedRoute() {
		RouteStateManager.getInstance().setBusIndex(selectedIndex);
	}
	
	public Bundle createInputParamBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("handle_type", "input_param");
		bundle.putParcelable("param", this.searchParam);
		return bundle;
	}
	
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	public ArrayList<HashMap<String, Object>> getRouteList() {
		return routeList;
	}
	
	/**
	 * Returns false on a null bundle, a missing search parameter or a null or empty title list;
	 * fields assigned before the failing check keep their new values.
	 */
	public boolean loadFromBundle(Bundle bundle){
		if(bundle == null) {
			return false;
		}
		
		searchParam = RouteStateManager.getInstance().getRouteParam();
		if(searchParam == null) {
			return false;
		}

		fromWhichPage = bundle.getInt("from_which_page", 0);
		// The rebuild runs before the bus index and title list are read, and only when the bundle
		// carries 3 under "from_which_page".
		if(3 == fromWhichPage) {
			parseAllBusRoutes();
		}
		selectedIndex = RouteStateManager.getInstance().getBusIndex();
		routeList = RouteStateManager.getInstance().getTitleListItems();
		if(routeList == null || routeList.size() == 0) {
			return false;
		}
		return true;
	}
	
	public void showSegment(int index, View view, boolean isNeedOverview) {
		// The index is stored and passed on without a range check.
		selectedIndex = index;
		RouteMapController.getInstance().startBusRoute(index,-1, null,
				isNeedOverview);
	}
	
	public void clearOverview() {
		RouteMapController.getInstance().clearRoute();
	}
	
	
	@Override
	public void attachView(PageView view) {
		
	}

	@Override
	public void detachView(PageView view) {
		
	}

	@Override
	public void updateData(Object bundle) {
		
	}
	
	/**
	 * Clears BusRouteDetailManager, builds one detail per route in rideResult, then saves them to
	 * the route cache; with no result nothing is touched.
	 */
	private boolean parseAllBusRoutes() {
		RouteSearchResult busRoutePlan = RouteStateManager.getInstance().rideResult;
		if (busRoutePlan != null) {
			BusRouteDetailManager.getInstance().clearData();
			// 解析全部数据
			for (int i = 0; i < busRoutePlan.routes.size(); i++) {
				// Uses searchParam, which loadFromBundle assigns before calling here.
				BusRouteDetailManager.getInstance().buildRouteDetail(
						busRoutePlan.routes, i, searchParam);
			}
			BusRouteDetailManager.getInstance().saveToRouteCache();
			return false;
		}
		return false;
	}
}
