/*
 * Answers synchronously with the value of PlatformMessageHandler.getCurrentCity, which
 * getNetTypeJson wraps as {"netType": value} and handle sends back through MessageBridge to the
 * request's handler.
 */
package com.baidu.components.platform.message.command;

import com.baidu.components.platform.message.MessageBridge;
import com.baidu.components.platform.message.api.PlatformMessageHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class NetTypeCommand extends CommandBase {

    public NetTypeCommand() {
    }

    @Override
    public CommandResult createResult() {
        String result = PlatformMessageHandler.getInstance().getCurrentCity();
        return new CommandResult(result);
    }

    /**
     * 分两步创建结果和响应
     */
    @Override
    public void handle(final CommandRequest commandCreater) {
        // The value is read afresh on each request; nothing is kept between calls.
        CommandResult commandResult = createResult();
        String resultJson = buildResponse(commandCreater.message,
                getNetTypeJson(commandResult));

        MessageBridge.getInstance().sendResult(resultJson, commandCreater.handler,
                commandCreater.messageWhat);
    }

    public String getNetTypeJson(CommandResult result) {
        JSONObject jsonObj = new JSONObject();
        try {
            // org.json drops a key that is put with null, so a null city yields "{}" with no
            // netType entry.
            jsonObj.put("netType", result.getString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }
}
