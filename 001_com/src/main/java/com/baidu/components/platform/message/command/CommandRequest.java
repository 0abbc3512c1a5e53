/*
 * One request from a component: the raw JSON message plus the Handler and message code that the
 * reply must go to, all final. The constructor parses the handler name and the showLoading flag
 * once, while getDataJson parses the message again on each call.
 */
package com.baidu.components.platform.message.command;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandRequest implements ResultFlag{
	

	public final String message;
	public final Handler handler;	 
	public final int messageWhat;
	private final String HANDLER_NAME_KEY = "handlerName";
	private final String DATA_KEY = "data";
	private final String SHOW_LOADING_KEY = "showLoading";
	private String handlerName;
	private boolean showLoading = false;

	public CommandRequest(String message, Handler handler, int messageWhat) {
		this.message = message;
		this.handler = handler;
		this.messageWhat = messageWhat;
		// A message without handlerName leaves the name null and skips showLoading; CommandFactory
		// then maps the null name to a ResponseCommand.
		try {
			JSONObject json = new JSONObject(message);
			handlerName = json.getString(HANDLER_NAME_KEY);
			JSONObject data = json.getJSONObject(DATA_KEY);
			if (data != null) {
				showLoading = data.optBoolean(SHOW_LOADING_KEY);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public String getHandlerName() {
		return handlerName;
	}
	
	public String getName() {
        return handlerName;
    }

	/**
	 * Never returns null: a missing or non-object data field, or a message that fails to parse,
	 * gives an empty object.
	 */
	public JSONObject getDataJson() {
		JSONObject json = null;
		try {
			json = new JSONObject(message);
			json = json.optJSONObject(DATA_KEY);
			if(json == null){
			    json = new JSONObject();
			}
		} catch (JSONException e) {
			json = new JSONObject();
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public boolean isReady() {
		return showLoading;
	}

}
