/*
 * Builds a device reply. createResult wraps a DeviceInfo built from the city id that
 * PlatformMessageHandler reports, and handle formats it with the keys deviceID, device and os and
 * sends it to the request's Handler.
 */
package com.baidu.components.platform.message.command;

import com.baidu.components.platform.message.MessageBridge;
import com.baidu.components.platform.message.api.PlatformMessageHandler;
import com.baidu.components.platform.message.api.model.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoCommand extends CommandBase {

	@Override
	public CommandResult createResult() {
		String cityId = PlatformMessageHandler.getInstance().getCityId();
		return new CommandResult(DeviceInfo.of(cityId));
	}
	
	@Override
	public void handle(final CommandRequest commandCreater) {
		// createResult runs synchronously, so the reply is sent before handle returns.
		CommandResult commandResult = createResult();
		String commandResult2 = formatDeviceInfo(commandResult);
		String response = buildResponse(commandCreater.message, commandResult2);
		MessageBridge.getInstance().sendResult(response, commandCreater.handler,commandCreater.messageWhat);
	}
	
	public String formatDeviceInfo(CommandResult result){
		// The cast holds because createResult here wraps a DeviceInfo; a null device id is left
		// out of the JSON, since org.json's put removes a key whose value is null.
		DeviceInfo deviceInfo = (DeviceInfo) result.getObject();
		JSONObject json = new JSONObject();
		try {
			json.put("deviceID", deviceInfo.getDeviceId());
			json.put("device", deviceInfo.getDevice());
			json.put("os", deviceInfo.getOs());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

}
