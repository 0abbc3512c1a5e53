/*
 * Keeps a static map from generated string IDs to result callbacks. register stores a callback and
 * returns its ID. handleResponse parses a JSON reply, takes out the callback named by responseId
 * and passes it responseData. The map is shared by every instance, and a reply uses up its
 * callback, so a second reply with the same responseId finds nothing.
 */
package com.baidu.components.platform.message.callback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CallbackManager {
	private static HashMap<String, Callback> callbacks = new HashMap<String, Callback>();

	public static boolean isEmpty() {
		return callbacks.isEmpty();
	}

	public static interface Callback {
		void onResult(String data);
	}

	/**
	 * 处理引擎触发的回调行为
	 */
	public void handleResponse(String message) {
		try {
			JSONObject result = new JSONObject(message);
			// Replies lacking either key are dropped silently, and malformed JSON only prints its
			// stack trace.
			if (result.has("responseId")
					&& result.has("responseData")) {
				String callbackID = result.getString("responseId");
				String data = result.getString("responseData");
				CallbackManager.Callback callback = removeCallback(callbackID);
				if (callback != null) {
					callback.onResult(data);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public synchronized String register(Callback callback) {
		String callbackID = generateCallbackId();
		callbacks.put(callbackID, callback);
		return callbackID;
	}

	private String generateCallbackId() {
		return "android_callback_id_" + System.nanoTime();
	}

	private synchronized Callback removeCallback(String callbackId) {
		Callback iCallback = callbacks.get(callbackId);
		callbacks.remove(callbackId);
		return iCallback;
	}
}
