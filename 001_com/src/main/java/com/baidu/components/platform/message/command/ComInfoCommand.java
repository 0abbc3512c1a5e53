/*
 * Echoes a getComInfo request: the message's data object is sent back unchanged as responseData
 * through MessageBridge.
 */
package com.baidu.components.platform.message.command;

import com.baidu.components.platform.message.MessageBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class ComInfoCommand extends CommandBase {

    @Override
	public CommandResult createResult() {
		CommandResult commandResult = super.createResult();
		return commandResult;
	}
	
	@Override
	public void handle(final CommandRequest commandCreater) {
	    // Stays empty if the message has no data object, and buildResponse then substitutes an
	    // empty object.
	    String dataToPost = "";
        try {
            JSONObject data = new JSONObject(commandCreater.message);
            JSONObject dataItem = data.getJSONObject("data");
            dataToPost = dataItem.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
	    String response = buildResponse(commandCreater.message, dataToPost);
	    MessageBridge.getInstance().sendResult(response, commandCreater.handler,commandCreater.messageWhat);
	}

}
