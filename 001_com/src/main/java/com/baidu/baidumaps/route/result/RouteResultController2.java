/*
 * Drives a route result page from the shared RouteStateManager state and reports outcomes to the
 * UI by posting one RouteBundleHolder on the default EventBus, tagged with a numeric index.
 * loadFromBundle must run first. It fills searchParam, selectedIndex, the title list, the
 * per-route segment lists and the line and station name arrays that sharing, favorites and the
 * city request read later. When registered as an observer, update pulls the result string for the
 * reported type and passes it to handleRouteResult.
 */
package com.baidu.baidumaps.route.result;

import android.os.Bundle;

import com.baidu.baidumaps.route.RouteBundleHolder;
import com.baidu.baidumaps.route.manager.RouteStateManager;
import com.baidu.baidumaps.route.util.BusRouteDetailManager;
import com.baidu.baidumaps.route.util.BusStationRequestBuilder;
import com.baidu.baidumaps.route.util.RouteFavoriteManager;
import com.baidu.baidumaps.route.util.RouteShareHelper;
import com.baidu.mapframework.app.mvc.PageController;
import com.baidu.mapframework.app.mvc.PageView;
import com.baidu.mapframework.common.search.RouteSearchParam;
import com.baidu.mapframework.query.RouteByPointsTask;
import com.baidu.mapframework.query.SearchRequestManager;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.mapframework.search.result.SearchResultHolder;
import com.baidu.platform.comapi.parser.CityInfo;
import com.baidu.platform.comapi.parser.RouteSearchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import de.greenrobot.event.EventBus;

public class RouteResultController2 implements PageController, Observer {

	/**
	 * A single holder is reused for every post, so payload set by postError is still there on
	 * later posts, which only change index.
	 */
	private RouteBundleHolder resultEvent = null;
	private String[] segmentNames = null;
	private String[] segmentLabels = null;
	private RouteSearchParam searchParam = null;

	/**
	 * Stays -1 until loadFromBundle copies the bus index from RouteStateManager.
	 */
	private int selectedIndex = -1;

	private RouteSearchResult.RouteOption currentRoute = null;
	private ArrayList<HashMap<String, Object>> routeList = null;
	private ArrayList<ArrayList<HashMap<String, Object>>> allRouteLists = null;
	private ArrayList<HashMap<String, Object>> selectedRouteList = null;
	private boolean fromFavorite = false;

	public RouteResultController2() {
		this.resultEvent = new RouteBundleHolder();
		this.allRouteLists = new ArrayList<ArrayList<HashMap<String, Object>>>();
		this.selectedRouteList = new ArrayList<HashMap<String, Object>>();
		this.routeList = new ArrayList<HashMap<String, Object>>();
	}

	public ArrayList<HashMap<String, Object>> getSelectedRouteList() {
		return selectedRouteList;
	}

	public ArrayList<ArrayList<HashMap<String, Object>>> getAllRouteLists() {
		return allRouteLists;
	}

	public ArrayList<HashMap<String, Object>> getRouteList() {
		return routeList;
	}

	public boolean isFromFavorite() {
		return fromFavorite;
	}

	public RouteSearchParam getSearchParam() {
		return this.searchParam;
	}

	public int getSelectedIndex() {
		return this.selectedIndex;
	}

	public void showCurrentRoute() {
		RouteStateManager.getInstance().setBusIndex(selectedIndex);
	}

	public void showSegment(int segmentIndex) {
		RouteStateManager.getInstance().setSegmentIndex(segmentIndex);
	}

	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
	}

	/**
	 * Returns false on a null bundle, a missing search parameter, null lists or a selected index
	 * beyond the segment lists.
	 */
	public boolean loadFromBundle(Bundle bundle) {
		if (bundle == null)
			return false;
		fromFavorite = false;
		selectedIndex = RouteStateManager.getInstance().getBusIndex();
		searchParam = RouteStateManager.getInstance().getRouteParam();
		if (searchParam == null)
			return false;

		if (bundle.containsKey("is_from_favorite_page")
				&& bundle.getBoolean("is_from_favorite_page")) {
			parseBusRoutes(false);
			fromFavorite = true;
		}
		// If both flags are present, this full parse runs after the single-route parse and
		// replaces it, because parseBusRoutes clears first, while fromFavorite stays true.
		if (bundle.containsKey("from_which_page")
				&& 3 == bundle
						.getInt("from_which_page")) {
			parseBusRoutes(true);
		}
		routeList = RouteStateManager.getInstance().getTitleListItems();
		allRouteLists = RouteStateManager.getInstance()
				.getSegmentInfoListItems();
		if (routeList == null) {
			return false;
		}

		if (allRouteLists == null) {
			return false;
		}
		// A favorite holds only the parsed selected route, so its data is read from position 0.
		if (fromFavorite) {
			segmentNames = (String[]) RouteStateManager.getInstance().getLineNames()
					.get(0);
			segmentLabels = (String[]) RouteStateManager.getInstance().getStationNames()
					.get(0);
			selectedRouteList = allRouteLists.get(0);

		} else {
			// Example: with 3 segment lists and selectedIndex 3, the load fails. A negative index
			// is not caught here.
			if (allRouteLists.size() <= selectedIndex)
				return false;
			selectedRouteList = allRouteLists.get(selectedIndex);

			segmentNames = (String[]) RouteStateManager.getInstance().getLineNames()
					.get(selectedIndex);
			segmentLabels = (String[]) RouteStateManager.getInstance().getStationNames()
					.get(selectedIndex);

			if (selectedRouteList == null)
				return false;
		}

		return true;
	}

	/**
	 * The single-route branch builds only selectedIndex, so that index must be set first;
	 * loadFromBundle sets it at its start.
	 */
	private void parseBusRoutes(boolean isParseAllBusRoute) {
		RouteSearchResult busRoutePlan = RouteStateManager.getInstance().rideResult;
		if (busRoutePlan != null) {
			BusRouteDetailManager.getInstance().clearData();
			if (isParseAllBusRoute) { // 解析全部数据
				for (int i = 0; i < busRoutePlan.routes.size(); i++) {
					BusRouteDetailManager.getInstance().buildRouteDetail(
							busRoutePlan.routes, i, searchParam);
				}

			} else { // 只解析适配索引的数据
				BusRouteDetailManager.getInstance().buildRouteDetail(
						busRoutePlan.routes, selectedIndex, searchParam);
			}
			BusRouteDetailManager.getInstance().saveToRouteCache();
		}
	}

	/**
	 * Out-of-range indexes leave the selection unchanged: with 2 lists, index 2 is ignored.
	 */
	public void selectRoute(int index) {
		if (index < allRouteLists.size() && index >= 0) {
			selectedIndex = index;
			selectedRouteList = allRouteLists.get(index);
		}
	}

	/**
	 * Posts 1006 when the share-URL request is accepted and 1007 otherwise, including when
	 * searchParam is null.
	 */
	public void requestRouteDetail() {
		boolean bSucceed = false;
		if (searchParam != null) {
			bSucceed = SearchRequestManager.getInstance().runBusRouteShareUrl(
					new RouteByPointsTask(searchParam.mode, searchParam.startNode.point,
							searchParam.startNode.startName, searchParam.endNode.point, searchParam.endNode.startName,
							selectedIndex));
		}
		if (bSucceed) {
			resultEvent.index = 1006;
		} else {
			resultEvent.index = 1007;
		}
		EventBus.getDefault().post(resultEvent);

	}

	public String getFavoriteKey() {
		return RouteFavoriteManager.getInstance().findFavoriteKey(selectedIndex,
				searchParam);
	}

	/**
	 * Saves when no favorite key exists, mapping save flags 1, 0, -1 and -2 to 1000, 1001, 1005
	 * and 1004. Any other flag reposts the previous index. Removal posts 1002 on success and 1003
	 * on failure.
	 */
	public void toggleFavorite() {
		String favKey = getFavoriteKey();
		if (favKey == null) {
			int flag = RouteFavoriteManager.getInstance().saveRoute(
					selectedIndex, searchParam);
			if (flag == 1) {
				resultEvent.index = 1000;
			} else if (flag == 0) {
				resultEvent.index = 1001;
			} else if (flag == -1) {
				resultEvent.index = 1005;
			} else if (flag == -2) {
				resultEvent.index = 1004;
			}
		} else {
			if (RouteFavoriteManager.getInstance().removeFavorite(favKey)) {
				resultEvent.index = 1002;
			} else {
				resultEvent.index = 1003;
			}
		}
		EventBus.getDefault().post(resultEvent);
	}

	public int getRoutePlanType() {
		// Dereferences rideResult and its taxi field without null checks.
		return RouteStateManager.getInstance().rideResult.taxi.flag;
	}

	/**
	 * Returns null when there is no result, no names or no city info; otherwise slot 0 of the name
	 * array gets the city name before building the request.
	 */
	public String[] getRouteCityInfo() {
		String[] currentCityName = { "", "无" };
		int currentCityId = 0;
		RouteSearchResult routePlan = RouteStateManager.getInstance().rideResult;
		// Line names are refreshed for the current selectedIndex, but station labels keep the
		// values from the last loadFromBundle.
		segmentNames = (String[]) RouteStateManager.getInstance().getLineNames()
				.get(selectedIndex);
		if (routePlan == null || segmentLabels == null || segmentNames == null) {
			return null;
		}
		CityInfo cityInfo = routePlan.city;
		// currentRoute is updated here, though the request is built only from the names, labels
		// and city.
		currentRoute = routePlan.routes.get(selectedIndex);
		if (cityInfo != null) {
			currentCityName[0] = cityInfo.cityName;
			currentCityId = cityInfo.cityCode;

			return BusStationRequestBuilder.getInstance().buildRequest(
					currentCityName, currentCityId, segmentNames,
					segmentLabels);
		}
		return null;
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

	@Override
	public void update(Observable observable, Object data) {
		// The observer data must be an Integer result type, or the cast throws.
		Integer resultType = (Integer) data;
		if (observable instanceof SearchResultHolder) {
			String result = (String) SearchResultFacade.getInstance()
					.getResult(resultType, 0);
			handleRouteResult(result, resultType);
		}
	}

	/**
	 * Result type 7 leads to sharing, and type 0 posts an error built from defaultCityId. Nothing
	 * is posted when parsing fails.
	 */
	private void handleRouteResult(String result, int resultType) {
		// Parsing uses searchParam, so loadFromBundle should have set it.
		boolean ret = RouteStateManager.getInstance().parseResult(result,
				resultType, true, searchParam);
		if (ret) {
			switch (resultType) {
			case 7:
				RouteSearchResult routePlan = RouteStateManager.getInstance().rideResult;
				currentRoute = routePlan.routes.get(selectedIndex);
				RouteShareHelper.getInstance().shareRoute(searchParam,
						currentRoute);
				break;
			case 0:
				postError(RouteStateManager.getInstance().defaultCityId);
				break;
			}
		}
	}

	private void postError(int errorNo) {
		// Index 0 marks an error post; the payload is the message looked up for the given number.
		resultEvent.index = 0;
		resultEvent.payload = SearchResultFacade.getInstance().getErrorMessage(
				errorNo);
		EventBus.getDefault().post(resultEvent);
	}

	/**
	 * Pair with unregisterObserver so the controller stops receiving results once the page goes
	 * away.
	 */
	public void registerObserver() {
		RouteStateManager.getInstance().addObserver(this);
	}

	/**
	 * Also clears shareLink after detaching.
	 */
	public void unregisterObserver() {
		RouteStateManager.getInstance().removeObserver(this);
		RouteStateManager.getInstance().shareLink = null;
	}
}
