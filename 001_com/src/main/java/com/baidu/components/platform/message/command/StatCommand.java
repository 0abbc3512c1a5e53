/*
 * Sends a statistics action through ActionLogger and reports whether it succeeded: handle reads
 * the stat string from the request's data, createResult sends it, and the reply carries the
 * boolean as stat_result.
 */
package com.baidu.components.platform.message.command;

import android.text.TextUtils;

import com.baidu.components.platform.manager.ComponentConstants;
import com.baidu.components.platform.manager.util.Logger;
import com.baidu.components.platform.message.MessageBridge;
import com.baidu.mapframework.stats.ActionLogger;
import com.baidu.mapframework.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StatCommand extends CommandBase implements ComponentConstants {

    private String action;

    public StatCommand(String action) {
        this.action = action;
    }

    public StatCommand() {

    }

    @Override
    public CommandResult createResult() {
        // A null or empty action skips ActionLogger and returns a FailureResult instead of a
        // boolean result.
        if (TextUtils.isEmpty(action)) {
            return new FailureResult();
        }
        boolean res = ActionLogger.getInstance().send(action);
        Logger.logMessage("LogCommand, result: " + res);
        return new CommandResult(res);
    }

    @Override
    public void handle(final CommandRequest creater) {
        try {
            // A JSONException anywhere in this block is logged as a warning, and the page gets no
            // reply.
            action = JsonUtils.getString(creater.getDataJson(), "stat");
            CommandResult commandResult = createResult();
            boolean res = commandResult.getBool();

            JSONObject tmpJson = new JSONObject();
            // When send returns true, the body is {"stat_result":true}.
            tmpJson.put("stat_result", res);
            String resultJson = buildResponse(creater.message, tmpJson.toString());

            MessageBridge.getInstance().sendResult(resultJson, creater.handler,
                    creater.messageWhat);
        } catch (JSONException e) {
            Logger.logWarning("LogCommand:executeCommandFromCreater occur execption: "
                    + e.getMessage());
            e.printStackTrace();
        }
    }

}
