package com.baidu.baidumaps.mylocation.data;

import com.baidu.mapframework.util.json.ResponseModel;
import com.baidu.platform.comapi.geo.Point;

/**
 * Plain response model for one result; unset numbers stay zero and unset references stay null.
 */
public class PoiResult implements ResponseModel {
	
	public String name;
	public int x;
	public int y;
	public Point geoPoint;
	public String address;
	public int distance;
	public String uid;
	public int type;
	public PoiShow detail;
	public String phone;
	public String url;
	public LocationDetail location;
	public String tag;
	public int price;
	public String[] labels;
	public int rating;
	public int count;
	public String hours;
	public String[] images;
	public String content;
	/**
	 * Starts at -1 rather than zero, so an index that was never assigned can be told apart from
	 * the first position.
	 */
	public int index = -1;

}
