/*
 * Pairs a title with a geo point and exposes the point's E6 latitude and longitude as integers.
 */
package com.baidu.baidumaps.mylocation.model;

import com.baidu.platform.comapi.geo.GeoPoint;

public class MapPoiItem {

	private String title;
	private GeoPoint point;

	public MapPoiItem(String title, GeoPoint point) {
		this.title = title;
		this.point = point;
	}

	public String getTitle() {
		return title;
	}

	public int getPointX() {
		return this.point.getLatitudeE6();
	}

	public int getPointY() {
		return this.point.getLongitudeE6();
	}
}
