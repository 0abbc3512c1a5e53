/*
 * Builds the upload-control request, cached for 60 minutes, with optional city and picture-count
 * query parameters.
 */
package com.baidu.components.uploadpic.api;

public class ControlRequest extends ApiRequest{
	private String fullUrl = "";
	/**
	 * 获取上传控制
	 */
    public ControlRequest() {
         super("", UrlPaths.controlPaths[0]);
         fullUrl = baseUrl+ UrlPaths.controlPaths[1] ;
         setUrl(fullUrl);
         setCacheMinutes(60) ;
     }
	    
	    public void setCityId(String cityId) {
	         putUrlParam("cityId", cityId) ;
	    }
	    
	    public void setPictureNumber(int number){
	    	putUrlParam("pictureNumber", number+"") ;
	    }

		@Override
		public boolean isUpload() {
			return true;
		}
}
