package com.baidu.baidumaps.mylocation.data;

import com.baidu.mapframework.util.json.ResponseModel;

/**
 * Plain response model; unset numbers stay zero and unset references stay null.
 */
public class NearbyInfo implements ResponseModel {
	
	public int x;
	public int y;
	public String city;
	public PlaceDetail detail;
	public String keyword;
	public PlaceShare share;
	public int total;
	public String name;
	public String[] tags;
	public PlaceExtra extra;
	public String uid;
	public int pageCount;
	public String errorMsg;

}
