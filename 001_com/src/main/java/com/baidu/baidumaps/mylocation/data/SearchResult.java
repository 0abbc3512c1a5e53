package com.baidu.baidumaps.mylocation.data;

import com.baidu.mapframework.util.json.ResponseModel;

/**
 * Plain response model; wrapper stays null unless it is set.
 */
public class SearchResult implements ResponseModel {
	
	public SearchWrapper wrapper;
	public String title;
	public int pageIndex;
	public int pageSize;

}
