package com.baidu.baidumaps.sharelocation.object.parser;

import com.baidu.baidumaps.sharelocation.object.response.UrsInfo;
import com.baidu.mapframework.util.json.BaseJsonParser;
import com.baidu.mapframework.util.json.ResponseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberParser extends BaseJsonParser {

	@Override
	public ResponseModel parseModel(JSONObject jsonObject) throws JSONException {
		return parse(jsonObject);
	}

	/**
	 * Every key is optional. id goes to url, index to ursType, ts to ursStatus, ptx to ursCount,
	 * pty to ursPort, name to ursText.
	 */
	public UrsInfo parse(JSONObject jsonObject) throws JSONException {
		UrsInfo ursInfo = new UrsInfo();
		if (jsonObject.has("id")) {
			ursInfo.url = jsonObject.getString("id");
		}
		if (jsonObject.has("index")) {
			ursInfo.ursType = jsonObject.getInt("index");
		}
		if (jsonObject.has("ts")) {
			ursInfo.ursStatus = jsonObject.getInt("ts");
		}
		if (jsonObject.has("ptx")) {
			ursInfo.ursCount = jsonObject.getInt("ptx");
		}
		if (jsonObject.has("pty")) {
			ursInfo.ursPort = jsonObject.getInt("pty");
		}
		if (jsonObject.has("name")) {
			ursInfo.ursText = jsonObject.getString("name");
		}
		return ursInfo;
	}
}
