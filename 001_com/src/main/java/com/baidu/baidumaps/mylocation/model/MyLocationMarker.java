/*
 * Like MyLocationItem, a MapPoiItem subtype with no added state or behaviour.
 */
package com.baidu.baidumaps.mylocation.model;

import com.baidu.platform.comapi.geo.GeoPoint;

/**
 * 
 * 我的位置，覆盖物Marker
 *
 */
public class MyLocationMarker extends MapPoiItem {

	public MyLocationMarker(String title, GeoPoint point) {
		super(title, point);
	}
}
