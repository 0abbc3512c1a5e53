package com.baidu.baidumaps.mylocation.data;

import com.baidu.mapframework.util.json.ResponseModel;

/**
 * Plain response model; list stays null unless it is set.
 */
public class SearchWrapper implements ResponseModel {
	
	public int totalNum;
	public SearchItem list;

}
