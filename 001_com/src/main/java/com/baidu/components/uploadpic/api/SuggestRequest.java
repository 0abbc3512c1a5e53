/*
 * Builds a cached commodity search GET. The constructor fixes queryType to commodity, and setInfo
 * adds the user's input as an encoded URL parameter.
 */
package com.baidu.components.uploadpic.api;

public class SuggestRequest extends ApiRequest{
	private String fullUrl = "";
	/**
	 * 搜索请求
	 */
    public SuggestRequest() {
    	super("", UrlPaths.suggestPaths[0]);
    	fullUrl = baseUrl+UrlPaths.suggestPaths[1];
        setUrl(fullUrl);
        setCacheMinutes(60);
        useGet();
        setQueryTypeCommodity();
    }

    private void setQueryTypeCommodity(){
    	putUrlParam("queryType", "commodity");
    }

    //input用户输入
    public void setInfo(String what){
        putUrlParam("info", what);
    }
}
