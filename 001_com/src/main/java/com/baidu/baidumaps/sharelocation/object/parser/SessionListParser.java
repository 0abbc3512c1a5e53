/*
 * Fills a MessageList from the "sessionarray" value: its text goes to the inherited parseList
 * together with a ChatMessageParser, and the result, cast to a raw ArrayList, becomes messages.
 * Without the key, messages is left as MessageList constructs it.
 */
package com.baidu.baidumaps.sharelocation.object.parser;

import com.baidu.baidumaps.sharelocation.object.response.MessageList;
import com.baidu.mapframework.util.json.BaseJsonParser;
import com.baidu.mapframework.util.json.ResponseModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionListParser extends BaseJsonParser {

	@Override
	public ResponseModel parseModel(JSONObject jsonObject) throws JSONException {
		return parse(jsonObject);
	}

	public MessageList parse(JSONObject jsonObject) throws JSONException {
		MessageList results = new MessageList();
		if (jsonObject.has("sessionarray")) {
			results.messages = (ArrayList) parseList(
					jsonObject.getString("sessionarray"),
					new ChatMessageParser(), false);
		}
		return results;
	}
}
