/*
 * Holds a POI's name, type, uid and location; the copy constructor shares the item's location
 * object instead of copying it.
 */
package com.baidu.platform.comapi.map;

import com.baidu.platform.comapi.geo.Point;

/**
 * POI信息对象
 */
public class PoiInfo {

	/**
	 * POI名称
	 */
	public String name;

	/**
	 * POI类型
	 */
	public int type;

	/**
	 * POI的唯一ID
	 */
	public String uid;

	/**
	 * POI经纬度
	 */
	public Point location;

	public PoiInfo() {
		name = "";
		type = 0;
		uid = "";
		location = new Point();
	}
	
	public PoiInfo(MapOverlayItem2 obj){
		name = obj.name;
		type = obj.type;
		uid = obj.uid;
		location = obj.location;
	}
}
