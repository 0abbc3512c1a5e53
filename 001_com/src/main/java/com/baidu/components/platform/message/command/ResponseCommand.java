/*
 * Answers a command request by rewriting its JSON message into a reply. The callbackId value moves
 * to responseId, and any data field gives way to a fixed responseData string. The text then goes
 * back through MessageBridge to the request's handler with its message code.
 */
package com.baidu.components.platform.message.command;

import com.baidu.components.platform.message.MessageBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseCommand extends CommandBase {
	@Override
	public CommandResult createResult() {
		return new CommandResult("");
	}

	@Override
	public void handle(CommandRequest commandCreater) {
		String resultJson = "";

		try {
			JSONObject message = new JSONObject(commandCreater.message);
			String responseId = message.getString("callbackId");
			message.remove("callbackId");
			message.put("responseId", responseId);

			message.remove("data");
			message.put("responseData", "unknow");
			resultJson = message.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Runs even when parsing failed, in which case the reply sent is the empty string.
		MessageBridge.getInstance().sendResult(resultJson, commandCreater.handler,
				commandCreater.messageWhat);
	}

	public int getResultCode(CommandResult r) {
		return r.getInt();
	}

}
