/*
 * Requests data for a chosen city: handle reads name and region from the request's data and builds
 * a callback that answers every outcome through MessageBridge. createResult then passes region,
 * name and callback, in that order, to PlatformMessageHandler.requestData.
 */
package com.baidu.components.platform.message.command;

import com.baidu.components.platform.api.ComponentCallback;
import com.baidu.components.platform.message.MessageBridge;
import com.baidu.components.platform.message.api.EngineApi.ErrorCode;
import com.baidu.components.platform.message.api.PlatformMessageHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectCityCommand extends CommandBase {

    private ComponentCallback callback;

    private String region;

    private String name;

    SelectCityCommand() {
    }

    SelectCityCommand(String name, String region, ComponentCallback callback) {
        // The package-private constructors allow creation only within this package; this one takes
        // name before region, the reverse of the requestData order.
        this.name = name;
        this.region = region;
        this.callback = callback;
    }

    public String toResultString(CommandResult result) {
        return "";
    }

    @Override
    public CommandResult createResult() {
        PlatformMessageHandler.getInstance().requestData(region, name, callback);
        return super.createResult();
    }

    @Override
    public void handle(final CommandRequest commandCreater) {
        try {
            JSONObject jsonObjectItem = new JSONObject(commandCreater.message)
                    .getJSONObject("data");
            // Both fields are required. A missing name skips reading region, the exception is only
            // printed, and requestData still runs with the earlier values.
            name = jsonObjectItem.getString("name");
            region = jsonObjectItem.getString("region");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callback = new ComponentCallback() {
            @Override
            public void onMessageWithCallback(final String msg, final ErrorCode errorCode) {
                // The error text and code are not forwarded; every failure gets the same fixed
                // body.
                String resultJson = buildResponse(commandCreater.message,
                        "{'flag':'error'}");

                MessageBridge.getInstance().sendResult(resultJson,
                        commandCreater.handler, commandCreater.messageWhat);
            }

            @Override
            public void onMessage(String message) {
                String resultJson = buildResponse(commandCreater.message, message);

                MessageBridge.getInstance().sendResult(resultJson,
                        commandCreater.handler, commandCreater.messageWhat);
            }

            @Override
            public void onClose() {
                // A close sends a fixed cancel body, so the page receives a reply for success,
                // failure and close alike.
                String resultJson = buildResponse(commandCreater.message,
                        "{'flag':'cancel'}");

                MessageBridge.getInstance().sendResult(resultJson,
                        commandCreater.handler, commandCreater.messageWhat);
            }
        };
        createResult();
    }
}
