package com.baidu.baidumaps.mylocation.data;

import com.baidu.mapframework.util.json.ResponseModel;

/**
 * Plain response model; result stays null unless it is set.
 */
public class SearchResult implements ResponseModel {
	
	public SearchWrapper result;
	public String errMsg;
	public int errorCode;
	public int type;

}
