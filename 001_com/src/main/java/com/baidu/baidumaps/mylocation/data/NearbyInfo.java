/*
 * Response model for a place's rating, price, deal counts and flags, with a recommendation reason
 * held as a PlaceExtra.
 */
package com.baidu.baidumaps.mylocation.data;

import com.baidu.mapframework.util.json.ResponseModel;

public class NearbyInfo implements ResponseModel {
	
	public int premiumFlag;
	public int grouponFlag;
	public String tag;
	public String image;
	public int discountTotal;
	public String price;
	public String[] flag;
	public PlaceExtra recReason;
	public String commentNum;
	public int grouponTotal;
	public String overallRating;

}
