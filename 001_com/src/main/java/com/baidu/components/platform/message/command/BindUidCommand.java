/*
 * Binds a uid for a page request: handle reads the uid from the request's data object, builds a
 * callback that turns platform replies into responses on the request's handler, and createResult
 * then passes both to PlatformMessageHandler.loadData. The callback must be assigned before
 * createResult runs, because createResult reads the field.
 */
package com.baidu.components.platform.message.command;

import com.baidu.components.platform.api.ComponentCallback;
import com.baidu.components.platform.message.MessageBridge;
import com.baidu.components.platform.message.api.EngineApi.ErrorCode;
import com.baidu.components.platform.message.api.PlatformMessageHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class BindUidCommand extends CommandBase {

    private ComponentCallback callback;

    private String uid;

    BindUidCommand() {
    }

    BindUidCommand(String uid, ComponentCallback callback) {
        this.uid = uid;
        this.callback = callback;
    }

    public String toResultString(CommandResult result) {
        return "";
    }

    @Override
    public CommandResult createResult() {
        PlatformMessageHandler.getInstance().loadData(uid, callback);
        return super.createResult();
    }

    @Override
    public void handle(final CommandRequest commandCreater) {
        try {
            // If data or data.uid is missing, the exception is only printed and uid keeps its
            // earlier value, which is null after the no-argument constructor. loadData is still
            // called.
            JSONObject jsonObjectItem = new JSONObject(commandCreater.message)
                    .getJSONObject("data");
            uid = jsonObjectItem.getString("uid");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callback = new ComponentCallback() {
            @Override
            public void onMessageWithCallback(String message, ErrorCode errorCode) {
            }

            @Override
            public void onMessage(String message) {
                String resultJson = buildResponse(commandCreater.message, message);

                MessageBridge.getInstance().sendResult(resultJson,
                        commandCreater.handler, commandCreater.messageWhat);

            }

            @Override
            public void onClose() {
                // toResultString always returns "", so a close sends an empty body and the
                // "cancel" passed in never reaches the reply.
                String resultJson = buildResponse(commandCreater.message,
                        toResultString(new CommandResult("cancel")));

                MessageBridge.getInstance().sendResult(resultJson,
                        commandCreater.handler, commandCreater.messageWhat);
            }
        };
        createResult();
    }
}
