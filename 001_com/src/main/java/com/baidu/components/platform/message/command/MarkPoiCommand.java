package com.baidu.components.platform.message.command;

import com.baidu.components.platform.message.MessageBridge;

/**
 * Handler "markPoi". The host does no marking; the request is acknowledged
 * with an empty result so the page's callback still fires.
 */
public class MarkPoiCommand extends CommandBase {

    @Override
    public void handle(final CommandRequest creater) {
        MessageBridge.getInstance().sendResult(buildResponse(creater.message, null), creater.handler,
                creater.messageWhat);
    }
}
