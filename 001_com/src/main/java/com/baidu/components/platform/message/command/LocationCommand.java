/*
 * Relays location messages to a page: handle wraps the request in a callback that sends each
 * message back through MessageBridge, and createResult registers that callback with
 * PlatformMessageHandler.
 */
package com.baidu.components.platform.message.command;

import com.baidu.components.platform.api.ComponentCallback;
import com.baidu.components.platform.message.MessageBridge;
import com.baidu.components.platform.message.api.EngineApi.ErrorCode;
import com.baidu.components.platform.message.api.PlatformMessageHandler;
import com.baidu.platform.comapi.parser.RouteSegment;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationCommand extends CommandBase {

    private ComponentCallback callback;

    public LocationCommand(ComponentCallback callback) {
        this.callback = callback;
    }

    public LocationCommand() {
    }

    @Override
    public CommandResult createResult() {
        // After the no-argument constructor the callback is null until handle assigns it, so
        // handle builds the callback before calling this.
        PlatformMessageHandler.getInstance().registerCallback(callback);
        return super.createResult();
    }

    @Override
    public void handle(final CommandRequest commandCreater) {
        callback = new ComponentCallback() {
            @Override
            public void onMessage(String message) {
                String resultJson = buildResponse(commandCreater.message, message);
                MessageBridge.getInstance().sendResult(resultJson, commandCreater.handler,
                        commandCreater.messageWhat);
            }

            @Override
            public void onMessageWithCallback(String message, ErrorCode errorCode) {
            }

            @Override
            public void onClose() {
            }
        };
        createResult();
    }

    public String getLocationJson(CommandResult result) {
        // Casts the result's object to RouteSegment and writes its routeInfo under the key
        // locaiton.
        RouteSegment location = (RouteSegment) result.getObject();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("locaiton", location.routeInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }
}
