/*
 * Adds nothing to MapPoiItem; it only gives this item its own type.
 */
package com.baidu.baidumaps.mylocation.model;

import com.baidu.platform.comapi.geo.GeoPoint;

/**
 * 
 * 我的位置覆盖物Item
 *
 */
public class MyLocationItem extends MapPoiItem {

	public MyLocationItem(String title, GeoPoint point) {
		super(title, point);
	}
}
