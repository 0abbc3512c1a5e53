/*
 * Builds a ContactInfo2 from the id, name and phone strings. All three keys are required, and a
 * missing one makes getString throw JSONException. InviteesResultParser uses it for each invitee.
 */
package com.baidu.baidumaps.sharelocation.object.parser;

import com.baidu.baidumaps.sharelocation.object.response.ContactInfo2;
import com.baidu.mapframework.util.json.BaseJsonParser;
import com.baidu.mapframework.util.json.ResponseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ParticipantParser extends BaseJsonParser {

	@Override
	public ResponseModel parseModel(JSONObject jsonObject) throws JSONException {
		return parse(jsonObject);
	}

	public ContactInfo2 parse(JSONObject jsonObject) throws JSONException {
		return new ContactInfo2(jsonObject.getString("id"),
				jsonObject.getString("name"), jsonObject.getString("phone"));

	}
}
