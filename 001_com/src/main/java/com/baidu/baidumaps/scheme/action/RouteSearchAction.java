/*
 * Turns a route URL into either a direct route between two points or a route search page, with the
 * parser's mode choosing the path. Mode -1 needs both endpoints to be valid points and starts the
 * route in map mode. Mode -2 is always valid and opens the search page with type 0, and any other
 * mode needs at least one usable node and uses the mode itself as the page type.
 */
package com.baidu.baidumaps.scheme.action;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.baidumaps.launcher.LaunchModeHelper.LaunchMode;
import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.baidumaps.launcher.action.PageAction;
import com.baidu.baidumaps.launcher.action.RouteAction;
import com.baidu.baidumaps.urihandler.openapi.UrlParamUtils;
import com.baidu.baidumaps.urlparam.RouteUrlParam;
import com.baidu.baidumaps.route.page.RouteSearchPage;
import com.baidu.mapframework.common.search.PlaceNode;
import com.baidu.mapframework.common.search.RouteSearchParam;

/**
 * 路线搜索
 */
public class RouteSearchAction extends SchemeAction {

	private RouteUrlParam routeParser;

	/**
	 * Bundle key set to true on every route search page opened here.
	 */
	public static final String OPEN_API_ROUTE_KEY = "open_api_route";

	public RouteSearchAction(String url) {
		this.routeParser = new RouteUrlParam(url);
	}

	@Override
	public boolean isValid() {
		boolean valid = true;
		RouteSearchParam params = routeParser.getSearchParam();
		int type = routeParser.getMode();
		switch (type) {
			case -1:
				valid = UrlParamUtils.isValidPoint(params.startNode.point)
						&& UrlParamUtils.isValidPoint(params.endNode.point);
				break;
			case -2:
				break;
			default:
				valid = isValidNode(params.startNode) || isValidNode(params.endNode);
				break;
		}
		return valid;
	}

	@Override
	public void execute(MapEntryController controller) {
		RouteSearchParam params = routeParser.getSearchParam();
		int type = routeParser.getMode();

		switch (type) {
			case -1:
				RouteAction navigationRedirector = new RouteAction(controller, LaunchMode.MAP_MODE);
				navigationRedirector.startRoute(params.startNode.point, params.endNode.point,
						params.startNode.startName, params.endNode.startName);
				break;

			case -2:
				// -2 以类型 0 打开路线搜索页
				type = 0;

			// Reached directly and also by fall-through from -2, in which case type is already 0.
			default:
				Bundle bundle = new Bundle();
				bundle.putParcelable("param", params);
				bundle.putInt("route_type", type);
				bundle.putBoolean(OPEN_API_ROUTE_KEY, true);
				PageAction pageRedirector = new PageAction(controller, LaunchMode.CLEAN_MODE);
				pageRedirector.openPage(RouteSearchPage.class, bundle);
				break;
		}
	}

	/**
	 * A node whose name equals either fixed label counts only with a valid point; any other node
	 * counts whenever its name is non-empty, whatever its point.
	 */
	private boolean isValidNode(PlaceNode node) {
		return TextUtils.equals("起点", node.startName) || TextUtils.equals("终点", node.startName) ?
				UrlParamUtils.isValidPoint(node.point) : !TextUtils.isEmpty(node.startName);
	}
}
