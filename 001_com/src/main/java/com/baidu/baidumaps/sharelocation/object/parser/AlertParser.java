/*
 * Builds an AlertInfo from alert JSON. aid, alert, alerttype and url are optional strings that
 * stay null when absent. An optional "session" object is parsed by SessionParser into a
 * SessionInfo; without it, session is null.
 */
package com.baidu.baidumaps.sharelocation.object.parser;

import com.baidu.baidumaps.sharelocation.object.response.AlertInfo;
import com.baidu.baidumaps.sharelocation.object.response.SessionInfo;
import com.baidu.mapframework.util.json.BaseJsonParser;
import com.baidu.mapframework.util.json.ResponseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertParser extends BaseJsonParser {

	@Override
	public ResponseModel parseModel(JSONObject jsonObject) throws JSONException {
		return parse(jsonObject);
	}

	public AlertInfo parse(JSONObject jsonObject) throws JSONException {
		String aid = null;
		String alert = null;
		String url = null;
		String alerttype = null;
		SessionInfo session = null;
		if (jsonObject.has("aid")) {
			aid = jsonObject.getString("aid");
		}
		if (jsonObject.has("alert")) {
			alert = jsonObject.getString("alert");
		}
		if (jsonObject.has("alerttype")) {
			alerttype = jsonObject.getString("alerttype");
		}
		if (jsonObject.has("url")) {
			url = jsonObject.getString("url");
		}
		if (jsonObject.has("session")) {
			session = new SessionParser().parse(jsonObject
					.getJSONObject("session"));
		}
		// The constructor argument order differs from the read order: url comes before alerttype
		// here.
		return new AlertInfo(aid, alert, url, alerttype, session);
	}
}
