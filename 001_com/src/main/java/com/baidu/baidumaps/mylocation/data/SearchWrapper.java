package com.baidu.baidumaps.mylocation.data;

import com.baidu.mapframework.util.json.ResponseModel;

/**
 * Plain response model; item stays null unless it is set.
 */
public class SearchWrapper implements ResponseModel {
	
	public int code;
	public SearchItem item;

}
