/*
 * Answers a driveSearch request. handle reads origin, destination, startCity and endCity from the
 * data object, installs a callback that turns each outcome into a reply for the caller's Handler,
 * and then createResult starts the request with requestWithRange. Replies arrive later through the
 * callback, and the returned result is always a FailureResult.
 */
package com.baidu.components.platform.message.command;

import com.baidu.components.platform.api.ComponentCallback;
import com.baidu.components.platform.message.MessageBridge;
import com.baidu.components.platform.message.api.EngineApi;
import com.baidu.components.platform.message.api.PlatformMessageHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class DriveSearchCommand extends CommandBase {

	private String origin;
	private String destination;
	private String startCity;
	private String endCity;
	private ComponentCallback callback;

	DriveSearchCommand() {
	}
	
	/**
	 * This constructor uses the one city for both the start and the end city.
	 */
	DriveSearchCommand(String start, String end,String cit, ComponentCallback cb) {
		origin = start;
		destination = end;
		startCity = cit;
		endCity = cit;
		callback = cb;
	}

	@Override
	public CommandResult createResult() {
		PlatformMessageHandler.getInstance().requestWithRange(
				origin, destination, startCity, endCity, callback);
		return super.createResult();
	}
	
	@Override
	public void handle(final CommandRequest commandCreater) {
		try {
			JSONObject json = new JSONObject(commandCreater.message);
			JSONObject data = json.getJSONObject("data");
			// optString yields "" for a missing key, so absent fields reach the request as empty
			// strings; only a message without a data object leaves all four fields null.
			origin = data.optString("origin");
			destination = data.optString("destination");
			startCity = data.optString("startCity");
			endCity = data.optString("endCity");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		callback = new ComponentCallback() {

			@Override
			public void onMessageWithCallback(String json, EngineApi.ErrorCode error) {
				// Error and cancel replies carry only a flag, not the JSON or error code given to
				// the callback.
				String result = buildResponse(commandCreater.message,
						"{'flag':'error'}");
				MessageBridge.getInstance().sendResult(result,
						commandCreater.handler, commandCreater.messageWhat);
			}

			@Override
			public void onClose() {
				String result = buildResponse(commandCreater.message,
						"{'flag':'cancel'}");
				MessageBridge.getInstance().sendResult(result,
						commandCreater.handler, commandCreater.messageWhat);
			}

			@Override
			public void onMessage(String json) {
				String result = buildResponse(commandCreater.message, json);
				MessageBridge.getInstance().sendResult(result,
						commandCreater.handler, commandCreater.messageWhat);
			}
		};
		// The callback field must be set before this call, because createResult hands it on.
		createResult();
	}

	public String formatResult(CommandResult result) {
		return "";
	}

}
