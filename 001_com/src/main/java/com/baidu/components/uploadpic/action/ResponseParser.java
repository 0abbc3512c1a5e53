/*
 * Parses a response string into the BaseModel chosen by the request's page name. A null result is
 * treated as empty, and any exception yields a reset BaseModel.
 */
package com.baidu.components.uploadpic.action;

import com.baidu.components.uploadpic.api.ApiRequest;
import com.baidu.components.uploadpic.model.BaseModel;
import com.baidu.components.uploadpic.util.SafeJsonObject;
import com.baidu.net.HttpRequestTask;

import org.json.JSONException;

public class ResponseParser {
	public static BaseModel parseResponse(final String result, HttpRequestTask action) {
		String respone = result;
		if(respone == null) {
			respone = ""; // process result = null
		}
		// This cast is outside the try, so a task that is not an ApiRequest throws
		// ClassCastException to the caller.
		ApiRequest entity = (ApiRequest) action;
		BaseModel baseModel = null;
		try {
			SafeJsonObject json = new SafeJsonObject(respone);
			baseModel = ModelFactory.forPage(entity.getPageName()).parse(json);
		} catch (JSONException e) {
			e.printStackTrace();
			baseModel = new BaseModel();
			baseModel.reset();
		} catch (Exception exception) {
			baseModel = new BaseModel();
			baseModel.reset();
		}
		return baseModel;
	}
}
