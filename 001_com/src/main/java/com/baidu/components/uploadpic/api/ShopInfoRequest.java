/*
 * Builds the shop-info request against the transfer path, with the shop id as an encoded URL
 * parameter.
 */
package com.baidu.components.uploadpic.api;

public class ShopInfoRequest extends ApiRequest{
	private String fullUrl = "";
	/**
	 * shop请求
	 */
    public ShopInfoRequest() {
         super("", UrlPaths.transferPaths[0]);
         fullUrl = baseUrl + UrlPaths.transferPaths[1] ;
         setCacheMinutes(0);
         setUrl(fullUrl);
     }
    
	    public void setShopId(String shopID) {
	    	putUrlParam("shopId", shopID) ;
	    }
}
