/*
 * Answers a device-info request synchronously: createResult wraps a DeviceInfo built from the
 * platform city id, getDeviceInfoJson flattens it to JSON, and handle sends that JSON back through
 * MessageBridge on the request's handler and message code.
 */
package com.baidu.components.platform.message.command;

import com.baidu.components.platform.message.MessageBridge;
import com.baidu.components.platform.message.api.PlatformMessageHandler;
import com.baidu.components.platform.message.api.model.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoCommand2 extends CommandBase {

    @Override
    public CommandResult createResult() {
        return new CommandResult(DeviceInfo.of(PlatformMessageHandler.getInstance().getCityId()));
    }

    /**
     * 分两步创建结果和响应
     */
    @Override
    public void handle(final CommandRequest commandCreater) {
        CommandResult commandResult = createResult();
        String resultJson = buildResponse(commandCreater.message,
                getDeviceInfoJson(commandResult));

        MessageBridge.getInstance().sendResult(resultJson, commandCreater.handler,
                commandCreater.messageWhat);
    }

    public String getDeviceInfoJson(CommandResult result) {
        // Expects the result made by createResult; a result holding any other object fails this
        // cast with ClassCastException.
        DeviceInfo deviceInfo = (DeviceInfo) result.getObject();
        // The output has the keys deviceID, device and os.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("deviceID", deviceInfo.getDeviceId());
            jsonObj.put("device", deviceInfo.getDevice());
            jsonObj.put("os", deviceInfo.getOs());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }
}
