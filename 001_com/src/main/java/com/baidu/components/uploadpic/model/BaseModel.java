package com.baidu.components.uploadpic.model;

import com.baidu.components.uploadpic.util.SafeJsonObject;

import org.json.JSONObject;

/**
 * A parsed reply. The server answers {"result":{"success":{...}}} when the request succeeded.
 */
public class BaseModel {
	public SafeJsonObject json;

	public void reset() {
		json = null;
	}

	/** The result.success object, or null. */
	public JSONObject getSuccess() {
		JSONObject result = json == null ? null : json.optJSONObject("result");
		return result == null ? null : result.optJSONObject("success");
	}

	public boolean isSuccess() {
		return getSuccess() != null;
	}

	public BaseModel parse(SafeJsonObject json) {
		this.json = json;
		return this;
	}
}
