/*
 * Reads count, key and status from a session JSON object into a SessionInfo, using 0 for any
 * absent key; a present but non-numeric value makes getInt throw JSONException. AlertParser uses
 * it for its nested "session" object.
 */
package com.baidu.baidumaps.sharelocation.object.parser;

import com.baidu.baidumaps.sharelocation.object.response.SessionInfo;
import com.baidu.mapframework.util.json.BaseJsonParser;
import com.baidu.mapframework.util.json.ResponseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionParser extends BaseJsonParser {

	@Override
	public ResponseModel parseModel(JSONObject jsonObject) throws JSONException {
		return parse(jsonObject);
	}

	public SessionInfo parse(JSONObject jsonObject) throws JSONException {
		int count = 0;
		int key = 0;
		int status = 0;
		if (jsonObject.has("count")) {
			count = jsonObject.getInt("count");
		}
		if (jsonObject.has("key")) {
			key = jsonObject.getInt("key");
		}
		if (jsonObject.has("status")) {
			status = jsonObject.getInt("status");
		}
		return new SessionInfo(count, key, status);
	}
}
