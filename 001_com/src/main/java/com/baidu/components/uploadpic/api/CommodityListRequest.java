/*
 * Builds a cached GET for a shop's commodity list. The constructor sets 60-minute caching,
 * maxResults 100, queryType default and the shop id, all as encoded URL parameters.
 */
package com.baidu.components.uploadpic.api;

public class CommodityListRequest extends ApiRequest{
	private String fullUrl = "";
	/**
	 * 商品列表请求
	 */
    public CommodityListRequest(String shopId) {
         super("", UrlPaths.commodityPaths[0]);
         fullUrl = baseUrl+UrlPaths.commodityPaths[1];
         setUrl(fullUrl);
         setCacheMinutes(60);
         useGet();
         setDefaultMaxResults();
         setDefaultQueryType();
         setShopId(shopId);
     }
    
	    public void setShopId(String shopId) {
	         putUrlParam("shopId", shopId) ;
	    }
	    
	    public void setDefaultQueryType(){
	    	 putUrlParam("queryType", "default");
	    }
	    
	    //查询起始下标
	    public void setStartOffset(String idx){
	    	 // Uses the same key as setStartIndex in ApiRequest; whichever call runs last sets the
	    	 // value.
	    	 putUrlParam("startIndex", idx);
	    }
	    
	    public void setDefaultMaxResults(){
	    	 putUrlParam("maxResults", "100");
	    }
}
