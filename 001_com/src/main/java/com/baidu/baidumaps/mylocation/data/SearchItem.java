package com.baidu.baidumaps.mylocation.data;

import com.baidu.mapframework.util.json.ResponseModel;

/**
 * Plain response model; categories stays null unless it is set.
 */
public class SearchItem implements ResponseModel{
	
	public int type;
	public String label;
	public String keyword;
	
	public NearbyCategories categories;

}
