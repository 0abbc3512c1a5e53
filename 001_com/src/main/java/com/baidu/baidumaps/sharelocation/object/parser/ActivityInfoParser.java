/*
 * Builds an ActivityLabelInfo from JSON. Each "dnsinfo" entry goes through PointParser and is
 * added with addDnsInfo, "aid" becomes activityLabel, and each "ursinfo" entry goes through
 * MemberParser and is added with addUrsInfo. Entries are added in array order, and every key is
 * optional.
 */
package com.baidu.baidumaps.sharelocation.object.parser;

import com.baidu.baidumaps.sharelocation.object.response.ActivityLabelInfo;
import com.baidu.mapframework.util.json.BaseJsonParser;
import com.baidu.mapframework.util.json.ResponseModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityInfoParser extends BaseJsonParser {

	@Override
	public ResponseModel parseModel(JSONObject jsonObject) throws JSONException {
		return parse(jsonObject);
	}

	public ActivityLabelInfo parse(JSONObject jsonObject) throws JSONException {
		ActivityLabelInfo activityLabelInfo = new ActivityLabelInfo();
		if (jsonObject.has("dnsinfo")) {
			JSONArray array = jsonObject.getJSONArray("dnsinfo");
			for (int i = 0; i < array.length(); i++) {
				// Every array element must be a JSON object, or this cast throws
				// ClassCastException; a new PointParser is created for each element.
				JSONObject object = (JSONObject) array.get(i);
				activityLabelInfo
						.addDnsInfo(new PointParser().parse(object));
			}
		}
		if (jsonObject.has("aid")) {
			activityLabelInfo.activityLabel = jsonObject.getString("aid");
		}
		if (jsonObject.has("ursinfo")) {
			JSONArray array = jsonObject.getJSONArray("ursinfo");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = (JSONObject) array.get(i);
				activityLabelInfo.addUrsInfo(new MemberParser().parse(object));
			}
		}
		return activityLabelInfo;
	}
}
