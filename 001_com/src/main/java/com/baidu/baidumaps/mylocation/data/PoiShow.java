package com.baidu.baidumaps.mylocation.data;

import com.baidu.mapframework.util.json.ResponseModel;

/**
 * Display switches of one result, as the "show" object sends them.
 */
public class PoiShow implements ResponseModel {

	public int phoneButton;
	public int icon;
	public int distance;
	public int price;
	public int address;
	public int mapButton;
	public int name;
	public int image;
	public int epChar;
	public int ecReason;
	public int overallRating;
	public int bookInfo;

}
