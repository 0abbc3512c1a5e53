/*
 * Pairs a display name with a Point; both fields start out null.
 */
package com.baidu.platform.comapi.fav;

import com.baidu.platform.comapi.geo.Point;

public class NamedPoint {
	
	/**
	 * 点名称
	 */
	public String name;
	
	/**
	 * 点对象
	 */
	public Point point;

}
