/*
 * Turns an activity detail JSON object into a BasicInfo. Each key is checked with has before it is
 * read, so an absent key leaves that field as BasicInfo constructs it. A present key of the wrong
 * type makes getInt or getString throw JSONException. The nested "ancestor" object is flattened
 * into three ancestor fields rather than kept as a separate object.
 */
package com.baidu.baidumaps.sharelocation.object.parser;

import com.baidu.baidumaps.sharelocation.object.response.BasicInfo;
import com.baidu.mapframework.util.json.BaseJsonParser;
import com.baidu.mapframework.util.json.ResponseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于把活动详细信息的JSON串解析成对应的活动实体对象。
 */

public class ActivityDetailParser extends BaseJsonParser {

	/**
	 * Delegates to parse, so the framework receives the BasicInfo typed as a ResponseModel.
	 */
	@Override
	public ResponseModel parseModel(JSONObject jsonObject) throws JSONException {
		return parse(jsonObject);
	}

	public BasicInfo parse(JSONObject jsonObject) throws JSONException {
		BasicInfo info = new BasicInfo();
		if (jsonObject.has("aid")) {
			info.aid = jsonObject.getString("aid");
		}
		if (jsonObject.has("theme")) {
			info.theme = jsonObject.getString("theme");
		}
		if (jsonObject.has("status")) {
			info.status = jsonObject.getInt("status");
		}
		if (jsonObject.has("destloc")) {
			info.destLoc = jsonObject.getString("destloc");
		}
		if (jsonObject.has("destdesc")) {
			info.destDesc = jsonObject.getString("destdesc");
		}
		if (jsonObject.has("hint")) {
			info.hint = jsonObject.getString("hint");
		}
		if (jsonObject.has("part_num")) {
			info.partNum = jsonObject.getInt("part_num");
		}
		if (jsonObject.has("ts_end")) {
			// ts_end and ts_start are read as ints, like part_num, readflag and isjoin.
			info.tsEnd = jsonObject.getInt("ts_end");
		}
		if (jsonObject.has("ts_start")) {
			info.tsStart = jsonObject.getInt("ts_start");
		}
		if (jsonObject.has("readflag")) {
			info.readFlag = jsonObject.getInt("readflag");
		}
		if (jsonObject.has("url")) {
			info.url = jsonObject.getString("url");
		}
		if (jsonObject.has("isjoin")) {
			info.isJoin = jsonObject.getInt("isjoin");
		}
		if (jsonObject.has("ancestor")) {
			// When "ancestor" is present it must be a JSON object, or getJSONObject throws; inside
			// it, each of deviceid, loc and nick is optional.
			JSONObject object = jsonObject.getJSONObject("ancestor");
			if (object.has("deviceid")) {
				info.ancestorDeviceId = object.getString("deviceid");
			}
			if (object.has("loc")) {
				info.ancestorLoc = object.getString("loc");
			}
			if (object.has("nick")) {
				info.ancestorNick = object.getString("nick");
			}
		}
		return info;
	}
}
