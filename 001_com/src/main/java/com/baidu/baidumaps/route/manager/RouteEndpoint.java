/*
 * Holds an endpoint's text and point, starting empty at (0, 0).
 */
package com.baidu.baidumaps.route.manager;

import com.baidu.platform.comapi.geo.Point;

public class RouteEndpoint {

	public String text = null;

	public Point point = null;

	public RouteEndpoint() {
		text = "";
		point = new Point(0, 0);
	}
}
