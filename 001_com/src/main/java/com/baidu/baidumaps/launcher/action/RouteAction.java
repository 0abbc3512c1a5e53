/*
 * Launch action that starts route navigation between two points, passing their x and y fields,
 * both names and the controller's activity to the navigation map manager.
 */
package com.baidu.baidumaps.launcher.action;

import com.baidu.baidumaps.launcher.LaunchModeHelper;
import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.navi.control.NaviMapManager;
import com.baidu.platform.comapi.geo.Point;

/**
 * 路线导航跳转的逻辑
 *
 */
public class RouteAction extends BaseAction {
	
	public RouteAction(MapEntryController controller, LaunchModeHelper.LaunchMode mode) {
		super(controller, mode);
	}
	
	/**
	 * Both points must be non-null because their fields are read directly, and the final argument
	 * is always 1.
	 */
	public void startRoute(Point start, Point end, String srtName, String endName) {
		NaviMapManager.getInstance().startRouteNavi(controller.getActivity(),
				start.x, start.y, end.x, end.y, srtName, endName, 1);
	}
}
