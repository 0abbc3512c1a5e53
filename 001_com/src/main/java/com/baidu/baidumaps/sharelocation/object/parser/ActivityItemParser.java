/*
 * Converts one activity JSON object into an ActivityItem; ActivityListParser feeds it each element
 * of its "activities" array. Every key is optional and is checked with has first, so a missing key
 * leaves that field as ActivityItem constructs it.
 */
package com.baidu.baidumaps.sharelocation.object.parser;

import com.baidu.baidumaps.sharelocation.object.response.ActivityItem;
import com.baidu.mapframework.util.json.BaseJsonParser;
import com.baidu.mapframework.util.json.ResponseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于把JSON串解析成ActivityItem对象
 */

public class ActivityItemParser extends BaseJsonParser {

	@Override
	public ResponseModel parseModel(JSONObject jsonObject) throws JSONException {
		return parse(jsonObject);
	}

	public ActivityItem parse(JSONObject jsonObject) throws JSONException {
		ActivityItem item = new ActivityItem();
		if (jsonObject.has("destloc")) {
			item.destLoc = jsonObject.getString("destloc");
		}
		if (jsonObject.has("ts_start")) {
			item.tsStart = jsonObject.getInt("ts_start");
		}
		if (jsonObject.has("part_num")) {
			item.partNum = jsonObject.getInt("part_num");
		}
		if (jsonObject.has("status")) {
			item.status = jsonObject.getInt("status");
		}
		if (jsonObject.has("theme")) {
			item.theme = jsonObject.getString("theme");
		}
		if (jsonObject.has("hint")) {
			item.hint = jsonObject.getString("hint");
		}
		if (jsonObject.has("aid")) {
			item.aid = jsonObject.getString("aid");
		}
		if (jsonObject.has("destdesc")) {
			item.destDesc = jsonObject.getString("destdesc");
		}
		if (jsonObject.has("ts_end")) {
			item.tsEnd = jsonObject.getInt("ts_end");
		}
		if (jsonObject.has("ancestor")) {
			// Unlike ActivityDetailParser, this keeps the ancestor whole: AncestorParser maps its
			// nick, loc and deviceid into the first, second and third fields of a
			// TripleStringInfo.
			item.ancestor = new AncestorParser().parse(jsonObject
					.getJSONObject("ancestor"));
		}
		// Like the other int keys, readflag makes getInt throw JSONException if it is present but
		// not numeric.
		if (jsonObject.has("readflag")) {
			item.readFlag = jsonObject.getInt("readflag");
		}
		return item;
	}
}
