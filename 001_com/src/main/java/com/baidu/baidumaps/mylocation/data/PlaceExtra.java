/*
 * Response model for a recommendation: the user's name and logo, the reason text and a timestamp.
 */
package com.baidu.baidumaps.mylocation.data;

import com.baidu.mapframework.util.json.ResponseModel;

public class PlaceExtra implements ResponseModel {
	
	public String userName;
	public String reason;
	public String userLogo;
	public String timeStamp;

}
