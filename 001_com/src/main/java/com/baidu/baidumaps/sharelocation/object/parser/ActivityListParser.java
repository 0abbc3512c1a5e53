/*
 * Parses the "activities" array into an EventList, passing each element to a fresh
 * ActivityItemParser and adding the results in array order. If the key is missing, the EventList
 * is returned with no events added.
 */
package com.baidu.baidumaps.sharelocation.object.parser;

import com.baidu.baidumaps.sharelocation.object.response.EventList;
import com.baidu.mapframework.util.json.BaseJsonParser;
import com.baidu.mapframework.util.json.ResponseModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityListParser extends BaseJsonParser {

	@Override
	public ResponseModel parseModel(JSONObject jsonObject) throws JSONException {
		return parse(jsonObject);
	}

	public EventList parse(JSONObject jsonObject) throws JSONException {
		EventList eventList = new EventList();
		if (jsonObject.has("activities")) {
			JSONArray array = jsonObject.getJSONArray("activities");
			for (int i = 0; i < array.length(); i++) {
				// A non-object element makes this cast throw ClassCastException.
				JSONObject object = (JSONObject) array.get(i);
				eventList.addEvent(new ActivityItemParser().parse(object));
			}
		}
		return eventList;
	}
}
