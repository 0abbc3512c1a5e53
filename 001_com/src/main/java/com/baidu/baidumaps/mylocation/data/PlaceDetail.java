/*
 * Response model for a group deal: its title, count, regular and deal prices, and mobile link.
 */
package com.baidu.baidumaps.mylocation.data;

import com.baidu.mapframework.util.json.ResponseModel;

public class PlaceDetail implements ResponseModel {
	
	public String grouponTitle;
	public String grouponNum;
	public String regularPrice;
	public String grouponPrice;
	public String grouponUrlMobile;

}
