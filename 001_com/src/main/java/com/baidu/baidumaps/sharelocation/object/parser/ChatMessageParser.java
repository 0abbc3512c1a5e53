/*
 * Builds a MessageInfo from one chat message JSON object. All eight keys are required: a missing
 * or mistyped key makes getString or getInt throw JSONException, so no partial message is
 * returned.
 */
package com.baidu.baidumaps.sharelocation.object.parser;

import com.baidu.baidumaps.sharelocation.object.response.MessageInfo;
import com.baidu.mapframework.util.json.BaseJsonParser;
import com.baidu.mapframework.util.json.ResponseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于解析每一条消息的JSON串，并生成对应的消息对象
 */

public class ChatMessageParser extends BaseJsonParser {

	@Override
	public ResponseModel parseModel(JSONObject jsonObject) throws JSONException {
		return parse(jsonObject);
	}

	public MessageInfo parse(JSONObject jsonObject) throws JSONException {
		return new MessageInfo(jsonObject.getString("nick"),
				jsonObject.getString("msg"), jsonObject.getInt("ts"),
				jsonObject.getInt("status"), jsonObject.getString("deviceid"),
				jsonObject.getInt("index"), jsonObject.getInt("type"),
				jsonObject.getString("gid"));

	}
}
