/*
 * Maps an ancestor JSON object onto a TripleStringInfo: nick goes to first, loc to second and
 * deviceid to third. Each key is optional, and an absent one leaves its field as TripleStringInfo
 * constructs it. ActivityItemParser calls this for its "ancestor" object.
 */
package com.baidu.baidumaps.sharelocation.object.parser;

import com.baidu.baidumaps.sharelocation.object.response.TripleStringInfo;
import com.baidu.mapframework.util.json.BaseJsonParser;
import com.baidu.mapframework.util.json.ResponseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class AncestorParser extends BaseJsonParser {

	@Override
	public ResponseModel parseModel(JSONObject jsonObject) throws JSONException {
		return parse(jsonObject);
	}

	public TripleStringInfo parse(JSONObject jsonObject) throws JSONException {
		TripleStringInfo info = new TripleStringInfo();
		if (jsonObject.has("nick")) {
			info.first = jsonObject.getString("nick");
		}
		if (jsonObject.has("loc")) {
			info.second = jsonObject.getString("loc");
		}
		if (jsonObject.has("deviceid")) {
			info.third = jsonObject.getString("deviceid");
		}
		return info;

	}
}
