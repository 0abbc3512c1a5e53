/*
 * Builds the request for the ticket-activity endpoint. The URL is the current baseUrl plus the
 * activity path, and the caller can attach the shared strBduss value.
 */
package com.baidu.components.uploadpic.api;

import com.baidu.components.uploadpic.util.UploadConfig2;

public class ActiveRequest extends ApiRequest{
	private String fullUrl = "";
	/**
	 * 有票券活动
	 */
    public ActiveRequest() {
         super("", UrlPaths.activePaths[0]);
         fullUrl = baseUrl + UrlPaths.activePaths[1] ;
         setUrl(fullUrl);
     }

    
    public void addBduss(){
    	// Unlike setBduss, this leaves hasBduss false, so onPrepare adds no cookie and the value
    	// travels only in the query string.
    	putUrlParam("strBduss", UploadConfig2.bduss) ;
    }
}
