/*
 * Answers a busSearch request. handle reads origin, destination and region from the message's data
 * object, builds a callback that wraps every outcome into a reply for the caller's Handler, and
 * then calls createResult, which starts the request through PlatformMessageHandler. The reply
 * arrives later through the callback, and createResult itself always returns a FailureResult.
 */
package com.baidu.components.platform.message.command;

import com.baidu.components.platform.api.ComponentCallback;
import com.baidu.components.platform.message.MessageBridge;
import com.baidu.components.platform.message.api.EngineApi;
import com.baidu.components.platform.message.api.PlatformMessageHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class BusSearchCommand extends CommandBase {

	private String origin;
	private String destination;
	private String region;
	private ComponentCallback callback;

	/**
	 * Used when CommandFactory instantiates the class by reflection; the fields stay null until
	 * handle parses the message.
	 */
	BusSearchCommand() {
	}
	
	BusSearchCommand(String start, String end,String r, ComponentCallback cb) {
		origin = start;
		destination = end;
		region = r;
		callback = cb;
	}

	@Override
	public CommandResult createResult() {
		PlatformMessageHandler.getInstance().requestWithParams(
				origin, destination, region, callback);
		return super.createResult();
	}

	@Override
	public void handle(final CommandRequest commandCreater) {
		try {
    		  
        	// getString throws if any of the three keys is missing. The exception is only printed,
        	// so the fields after the failing one stay null and the search still starts.
        	JSONObject json  = new JSONObject(commandCreater.message);
            JSONObject data = json.getJSONObject("data");
            origin = data.getString("origin");
            destination = data.getString("destination");
            region = data.getString("region");
        } catch (JSONException e) {
            e.printStackTrace();
        }
		
		callback = new ComponentCallback() {

			@Override
			public void onMessageWithCallback(String json, EngineApi.ErrorCode error) {
				//返回json格式的error和json;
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
		// Must come after the callback is set, because createResult passes the callback field on.
		createResult();
	}

	public String formatResult(CommandResult result) {
		return "";
	}

}
