package com.baidu.baidumaps.mylocation.data;

import com.baidu.mapframework.util.json.ResponseModel;

/**
 * Plain response model; pois stays null unless it is set.
 */
public class SearchItem implements ResponseModel{
	
	public int numberOfPoi;
	public String title;
	public String description;
	public NearbyCategories pois;

}
