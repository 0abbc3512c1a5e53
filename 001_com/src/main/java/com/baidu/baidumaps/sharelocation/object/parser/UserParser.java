/*
 * Maps a user JSON object onto a PointInfo, and every key is optional: id goes to name, index to
 * type, ts to level, ptx to latitude, pty to longitude and name to address. An absent key leaves
 * that field as PointInfo constructs it.
 */
package com.baidu.baidumaps.sharelocation.object.parser;

import com.baidu.baidumaps.sharelocation.object.response.PointInfo;
import com.baidu.mapframework.util.json.BaseJsonParser;
import com.baidu.mapframework.util.json.ResponseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class UserParser extends BaseJsonParser {

	@Override
	public ResponseModel parseModel(JSONObject jsonObject) throws JSONException {
		return parse(jsonObject);
	}

	public PointInfo parse(JSONObject jsonObject) throws JSONException {
		PointInfo pointInfo = new PointInfo();
		if (jsonObject.has("id")) {
			pointInfo.name = jsonObject.getString("id");
		}
		if (jsonObject.has("index")) {
			pointInfo.type = jsonObject.getInt("index");
		}
		if (jsonObject.has("ts")) {
			pointInfo.level = jsonObject.getInt("ts");
		}
		if (jsonObject.has("ptx")) {
			// getDouble also accepts integer JSON values, so a ptx of 100 becomes 100.0.
			pointInfo.latitude = jsonObject.getDouble("ptx");
		}
		if (jsonObject.has("pty")) {
			pointInfo.longitude = jsonObject.getDouble("pty");
		}
		if (jsonObject.has("name")) {
			pointInfo.address = jsonObject.getString("name");
		}
		return pointInfo;
	}
}
