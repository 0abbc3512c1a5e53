/*
 * Answers synchronously with PlatformMessageHandler.getDefaultKey, which getVersionJson wraps as
 * {"version": value} and handle sends back through MessageBridge on the request's handler and
 * message code.
 */
package com.baidu.components.platform.message.command;

import com.baidu.components.platform.message.MessageBridge;
import com.baidu.components.platform.message.api.PlatformMessageHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionCommand extends CommandBase {

    public VersionCommand() {
    }

    @Override
    public CommandResult createResult() {
        String result = PlatformMessageHandler.getInstance().getDefaultKey();
        return new CommandResult(result);
    }

    /**
     * 分两步创建结果和响应
     */
    @Override
    public void handle(final CommandRequest commandCreater) {
        // Each request reads the value afresh; no state is kept between requests.
        CommandResult commandResult = createResult();
        String resultJson = buildResponse(commandCreater.message,
                getVersionJson(commandResult));

        MessageBridge.getInstance().sendResult(resultJson, commandCreater.handler,
                commandCreater.messageWhat);
    }

    public String getVersionJson(CommandResult result) {
        String version = result.getString();
        JSONObject jsonObj = new JSONObject();
        try {
            // org.json omits a key that is put with null, so a null value gives "{}".
            jsonObj.put("version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }
}
