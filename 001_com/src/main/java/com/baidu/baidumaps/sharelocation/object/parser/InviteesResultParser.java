/*
 * Builds a ContactList from the "invitees" value by passing its text, together with a
 * ParticipantParser, to the inherited parseList and storing the result as contacts. Without that
 * key, contacts is left as ContactList constructs it.
 */
package com.baidu.baidumaps.sharelocation.object.parser;

import com.baidu.baidumaps.sharelocation.object.response.ContactList;
import com.baidu.mapframework.util.json.BaseJsonParser;
import com.baidu.mapframework.util.json.ResponseModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteesResultParser extends BaseJsonParser {

	@Override
	public ResponseModel parseModel(JSONObject jsonObject) throws JSONException {
		return parse(jsonObject);
	}

	public ContactList parse(JSONObject jsonObject) throws JSONException {
		ContactList results = new ContactList();
		if (jsonObject.has("invitees")) {
			// The result is cast to a raw ArrayList, so its element type is not checked at compile
			// time.
			results.contacts = (ArrayList) parseList(
					jsonObject.getString("invitees"),
					new ParticipantParser(), false);
		}
		return results;
	}
}
