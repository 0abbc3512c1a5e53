package com.baidu.baidumaps.mylocation.data;

import com.baidu.mapframework.util.json.ResponseModel;

/**
 * Plain response model pairing a source name with its detail info.
 */
public class LocationDetail implements ResponseModel {
	
	public String srcName;
	public NearbyInfo detailInfo;

}
