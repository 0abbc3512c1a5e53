/*
 * Result that reports failure; CommandBase.createResult returns it by default.
 */
package com.baidu.components.platform.message.command;

public class FailureResult extends CommandResult {

    @Override
    public boolean isSuccess() {
        return false;
    }


}
