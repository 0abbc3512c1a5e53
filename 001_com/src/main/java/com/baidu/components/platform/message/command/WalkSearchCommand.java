/*
 * Answers a walkSearch request. handle reads origin, destination, startCity and endCity from the
 * data object, installs a callback that turns every outcome into a reply to the caller's Handler,
 * and then createResult starts the request with requestCity. The reply comes later through the
 * callback, and createResult itself returns a FailureResult.
 */
package com.baidu.components.platform.message.command;

import com.baidu.components.platform.api.ComponentCallback;
import com.baidu.components.platform.message.MessageBridge;
import com.baidu.components.platform.message.api.EngineApi;
import com.baidu.components.platform.message.api.PlatformMessageHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class WalkSearchCommand extends CommandBase {

	private String origin;
	private String destination;
	private String startCity;
	private String endCity;
	private ComponentCallback callback;

	WalkSearchCommand() {
	}
	
	/**
	 * One city fills both startCity and endCity.
	 */
	WalkSearchCommand(String start, String end,String city, ComponentCallback cb) {
		origin = start;
		destination = end;
		startCity = city;
		endCity= city;
		callback = cb;
	}

	@Override
	public CommandResult createResult() {
		// Reads the fields at call time, so handle must set the callback before calling this.
		PlatformMessageHandler.getInstance().requestCity(
				origin, destination, startCity, endCity, callback);
		return super.createResult();
	}

	

	@Override
	public void handle(final CommandRequest commandCreater) {
		try {
    		  
        	JSONObject json  = new JSONObject(commandCreater.message);
            JSONObject data = json.getJSONObject("data");
            // Missing keys become empty strings through optString; only a message without a data
            // object leaves all four fields null.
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
				// buildResponse parses this flag object, and its parser accepts the single quotes.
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
				// Success replies carry the engine's JSON as responseData; buildResponse returns
				// null if that JSON is not an object.
				String result = buildResponse(commandCreater.message, json);
				MessageBridge.getInstance().sendResult(result,
						commandCreater.handler, commandCreater.messageWhat);
			}
		};
		createResult();
	}

	public String formatResult(CommandResult result) {
		return "";
	}

}
