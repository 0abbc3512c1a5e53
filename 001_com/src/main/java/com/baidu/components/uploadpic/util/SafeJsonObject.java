package com.baidu.components.uploadpic.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A reply document; read it with the opt* getters, which never throw. */
public class SafeJsonObject extends JSONObject {
	public SafeJsonObject(String json) throws JSONException {
		super(json);
	}
}
