package com.baidu.baidumaps.mylocation.data;

import com.baidu.mapframework.util.json.ResponseModel;

/**
 * Plain response model pairing a title with its nearby info.
 */
public class LocationDetail implements ResponseModel {
	
	public String title;
	public NearbyInfo info;

}
