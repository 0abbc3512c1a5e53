/*
 * Handles a route request. handle reads start and end from the data object and sets a listener
 * that turns each outcome into a reply for the caller's Handler. createResult then starts the
 * request through requestWithParams with a fixed city.
 */
package com.baidu.components.platform.message.command;

import com.baidu.components.platform.api.ComponentCallback;
import com.baidu.components.platform.message.MessageBridge;
import com.baidu.components.platform.message.api.EngineApi;
import com.baidu.components.platform.message.api.PlatformMessageHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteCommand extends CommandBase{

    private String start;
    private String end;
    private ComponentCallback listener;

    /**
     * Leaves start, end and listener null until handle parses a message.
     */
    public RouteCommand(){}
    
    /**
     * A listener passed here is replaced when handle runs.
     */
    public RouteCommand(String start,String end,ComponentCallback listener){
     this.start = start;
     this.end = end;
     this.listener = listener;
  }

    @Override
    public CommandResult createResult() {
        //router param: 起点,终点,城市
        PlatformMessageHandler.getInstance().requestWithParams(start, end, "北京市" , listener);
        return super.createResult();
    }
    @Override
    public void handle(final CommandRequest commandCreater) {
        try {
            JSONObject json = new JSONObject(commandCreater.message);
            // getString throws on a missing start or end; the exception is printed and the request
            // still goes out with the unread fields null.
            JSONObject data = json.getJSONObject("data");
            start = data.getString("start");
            end = data.getString("end");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each outcome answers the request, as the other route commands do; createResult passes
        // this listener on.
        listener = new ComponentCallback() {

            @Override
            public void onMessageWithCallback(String json, EngineApi.ErrorCode error) {
                // Error replies send a flag object instead of the error code or JSON given to the
                // listener.
                String result = buildResponse(commandCreater.message, "{'flag':'error'}");
                MessageBridge.getInstance().sendResult(result,
                        commandCreater.handler, commandCreater.messageWhat);
            }

            @Override
            public void onClose() {
                String result = buildResponse(commandCreater.message, "{'flag':'cancel'}");
                MessageBridge.getInstance().sendResult(result,
                        commandCreater.handler, commandCreater.messageWhat);
            }

            @Override
            public void onMessage(String json) {
                String result = buildResponse(commandCreater.message, json);
                MessageBridge.getInstance().sendResult(result,
                        commandCreater.handler, commandCreater.messageWhat);
            }
        };
        createResult();
    }

}
