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
	 * Every key is optional. index goes to ursType, ts to ursStatus, ptx to x, pty to
	 * y; id and name keep their names.
	 */
	public UrsInfo parse(JSONObject jsonObject) throws JSONException {
		UrsInfo ursInfo = new UrsInfo();
		if (jsonObject.has("id")) {
			ursInfo.id = jsonObject.getString("id");
		}
		if (jsonObject.has("index")) {
			ursInfo.ursType = jsonObject.getInt("index");
		}
		if (jsonObject.has("ts")) {
			ursInfo.ursStatus = jsonObject.getInt("ts");
		}
		if (jsonObject.has("ptx")) {
			ursInfo.x = jsonObject.getInt("ptx");
		}
		if (jsonObject.has("pty")) {
			ursInfo.y = jsonObject.getInt("pty");
		}
		if (jsonObject.has("name")) {
			ursInfo.name = jsonObject.getString("name");
		}
		return ursInfo;
	}
}
