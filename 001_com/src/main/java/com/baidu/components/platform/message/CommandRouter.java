/*
 * Routes requests to command objects: dispatch picks the command by the request's handler name and
 * lets it answer, while runCommand only asks a given command for its result.
 */
package com.baidu.components.platform.message;

import com.baidu.components.platform.message.command.CommandBase;
import com.baidu.components.platform.message.command.CommandFactory;
import com.baidu.components.platform.message.command.CommandRequest;
import com.baidu.components.platform.message.command.CommandResult;

public class CommandRouter {

    public CommandResult runCommand(CommandBase command) {
        return command.createResult();
    }

    public void dispatch(CommandRequest creater) {
        String cmdName =  creater.getName();
        String message = creater.message;
        CommandBase command = CommandFactory.create(cmdName);
        // A new CommandRequest is built from the same message, handler and code, so its handler
        // name and showLoading flag are parsed again.
        command.handle(new CommandRequest(message,creater.handler,creater.messageWhat));
    }

}
