/*
 * Answers synchronously with the platform city id as the raw response body, with no JSON object
 * around it: createResult reads PlatformMessageHandler.getCityId, and handle passes its string
 * form to buildResponse and MessageBridge.
 */
package com.baidu.components.platform.message.command;

import com.baidu.components.platform.message.MessageBridge;
import com.baidu.components.platform.message.api.PlatformMessageHandler;

public class RawResultCommand extends CommandBase {

    public RawResultCommand() {
    }

    @Override
    public CommandResult createResult() {
        return new CommandResult(PlatformMessageHandler.getInstance().getCityId());
    }

    /**
     * 分两步创建结果和响应
     */
    @Override
    public void handle(final CommandRequest commandCreater) {
        CommandResult commandResult = createResult();
        String resultJson = buildResponse(commandCreater.message,
                commandResult.getString());

        MessageBridge.getInstance().sendResult(resultJson, commandCreater.handler,
                commandCreater.messageWhat);
    }
}
