/*
 * Holds one pair per endpoint. Entry 0 becomes the request's pageName and entry 1 is appended to
 * the current baseUrl to form its URL. Some paths end with '/' and some do not, and concatenation
 * adds no separator, so the final URL is exactly baseUrl followed by entry 1.
 */
package com.baidu.components.uploadpic.api;

public class UrlPaths {
	 public final static String[] commodityPaths =  new String[]{"openApiCommoditys","v1/Commoditys"};
	 public final static String[] controlPaths =  new String[]{"control","v1/control"};
	 public final static String[] activePaths =  new String[]{"openApiActive","v1/active"};
	 public final static  String[] sharePaths =  new String[]{"openApiAddShare","v1/Share"};
	 public final static String[] picturePaths =  new String[]{"openApiShareUploadPicture","v1/Picture"};
	 public final static String[] suggestPaths =  new String[]{"openApiSuggest","v1/Suggest/"};
	 public final static String[] transferPaths =  new String[]{"openApiPoiInfoTran","v1/Transfer"};
	 public final static String[] countryPaths =  new String[]{"openApiCountry","v1/Country/"};
	 public final static String[] analysisPaths =  new String[]{"openApiAnalysis","v1/Analysis"};
}
