/*
 * Maps a page path string to a new request object by comparing it with the first entry of several
 * path arrays in UrlPaths.
 */
package com.baidu.components.uploadpic.action;

import com.baidu.components.uploadpic.api.ActiveRequest;
import com.baidu.components.uploadpic.api.ApiRequest;
import com.baidu.components.uploadpic.api.CommodityListRequest;
import com.baidu.components.uploadpic.api.ControlRequest;
import com.baidu.components.uploadpic.api.MapStatRequest;
import com.baidu.components.uploadpic.api.PictureUploadRequest;
import com.baidu.components.uploadpic.api.ShareRequest;
import com.baidu.components.uploadpic.api.ShopInfoRequest;
import com.baidu.components.uploadpic.api.SuggestRequest;
import com.baidu.components.uploadpic.api.UrlPaths;

public class ActionFactory {
	
	/**
	 * Checks run in order and the first equal path wins. A path that matches none returns null,
	 * and a null pageInfo throws NullPointerException.
	 */
	public static ApiRequest createAction(final String pageInfo) {
		ApiRequest action = null;
		if (pageInfo.equals(UrlPaths.countryPaths[0])) {
		  action = new ControlRequest();
		} else if(pageInfo.equals(UrlPaths.picturePaths[0])) {
		  action = new PictureUploadRequest();
		} else if(pageInfo.equals(UrlPaths.suggestPaths[0])){
			action = new SuggestRequest();
		} else if(pageInfo.equals(UrlPaths.sharePaths[0])) {
			action = new ShareRequest();
		} else if(pageInfo.equals(UrlPaths.activePaths[0])){
			action = new ActiveRequest();
		} else if(pageInfo.equals(UrlPaths.transferPaths[0])){
        	action = new ShopInfoRequest();
        } else if (pageInfo.equals(UrlPaths.analysisPaths[0])) {
			action = new MapStatRequest();
		}
		
		return action;
	}
	
	/**
	 * Only the commodity path is recognized here, and the id is passed to the CommodityListRequest
	 * constructor. Any other path yields null.
	 */
	public static ApiRequest createActionWithId(final String pageInfo, String id) {
		ApiRequest action = null;
		if (pageInfo.equals(UrlPaths.commodityPaths[0])) {
			 action = new CommodityListRequest(id);
		}
		return  action;
	}
}
