/*
 * Builds the share POST. Every setter writes into the request parameters, which are sent as one
 * URL-encoded JSON field named request. Integer values are turned into strings first.
 * addExtendParam packs an optional key/value pair and a like marker into a single extend field.
 */
package com.baidu.components.uploadpic.api;

import com.baidu.components.uploadpic.util.CommonUtils;

public class ShareRequest extends ApiRequest{
	private String fullUrl = "";
	/**
	 * share请求
	 */
    public ShareRequest() {
         super("", UrlPaths.sharePaths[0]);
         fullUrl = baseUrl + UrlPaths.sharePaths[1] ;
         setCacheMinutes(0) ;
         setUrl(fullUrl);
         usePost();
     }
    
	    public void setPicId(String picId) {
	    	putRequestParam("picId", picId) ;
	    }
	    
	    public void setShopId(String shopId){
	    	putRequestParam("shopId", shopId) ;
	    }
	    
	    
	    public void setCityId(String cityId){
	    	putRequestParam("cityId", cityId) ;
	    }
	    
	    public void setCommodityId(String commodityId){
	    	putRequestParam("commodityId", commodityId) ;
	    }
	    
	    public void setGradeId(int gradeId){
	    	putRequestParam("gradeId", gradeId+"") ;
	    }
	    
    	public void setClassId(int classId){
	    	putRequestParam("classId", classId+"") ;
	    }
    	
    	public void setContent(String content){
    		putRequestParam("content", content) ;
    	}
    	
    	public void setUserId(String id){
    		putRequestParam("userId", id) ;
    	}
    	
    	public void setName(String name){
    		putRequestParam("strName", name);
    	}
    	
    	/**
    	 * 组装扩展字段 extend：key=value，iLike 时追加 like 标记
    	 */
    	public void addExtendParam(String key,String value, boolean iLike){
    		// For example, key "a", value "1" and iLike true give "a=1&" followed by the like
    		// marker. An empty key or value with iLike false gives "", and then nothing is put, so
    		// an earlier extend value stays.
    		String result = "";
    		if (!CommonUtils.isEmpty(key) && !CommonUtils.isEmpty(value)) {
    			result = key + "=" + value ;
			}
    		if (iLike) {
				if (!CommonUtils.isEmpty(result)) {
					// The '&' is added only when a key/value pair came before the marker.
					result +="&";
				}
				result += "like=我喜欢";
			}
    		if (!CommonUtils.isEmpty(result)) {
				putRequestParam("extend", result);
			}
    	}
    	
    	public void setUserType(String type){
    		putRequestParam("userType", type);
    	}
    	
    	public void setScore(int score){
    		putRequestParam("score", score+"");
    	}
    	
}
