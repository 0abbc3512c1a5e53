/*
 * Base of the commands. The default createResult reports failure and handle does nothing, so a
 * command only answers when a subclass overrides handle. buildResponse turns a request message
 * into its reply, and the protected helpers register a search listener and check network and
 * location state, showing a toast on failure. appContext comes from ComponentConstants.
 */
package com.baidu.components.platform.message.command;

import android.text.TextUtils;

import com.baidu.BaiduMap.fute.R;
import com.baidu.components.platform.api.ComponentCallback;
import com.baidu.components.platform.manager.ComponentConstants;
import com.baidu.components.platform.message.api.SearchResultObserver;
import com.baidu.components.platform.message.api.model.CallbackHolder;
import com.baidu.mapframework.network.NetworkMonitor;
import com.baidu.mapframework.widget.MessageToast;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandBase implements ComponentConstants {

    protected static final String UNKNOWN = "unknow";
    private static final String RESPONSE_ID = "responseId";
    private static final String DATA_KEY = "data";
    private static final String RESPONSE_DATA = "responseData";
    private static final String CALLBACK_ID = "callbackId";

    public CommandResult createResult() {
        return new FailureResult();
    }
    
    public void handle(final CommandRequest creater) {

    }

    /**
     * Rewrites the request into a reply: callbackId is renamed responseId, data is dropped and the
     * result is added as responseData, while all other request fields are kept. For example,
     * {"handlerName":"x","callbackId":"7","data":{}} with the result {"a":1} yields handlerName
     * "x", responseId "7" and responseData {"a":1}. Returns null if the request lacks callbackId
     * or if either string is not a JSON object.
     */
    public static String buildResponse(String json, String result) {
        // Null or empty results still produce an empty responseData object.
        if(TextUtils.isEmpty(result)){
            result = "{}";
        }
        String response = null;
        try {
            JSONObject json2 = new JSONObject(json);
            JSONObject json3 = new JSONObject(result);
            //inject responseId
            String id = json2.getString(CALLBACK_ID);
            json2.remove(CALLBACK_ID);
            json2.put(RESPONSE_ID, id);
            json2.remove(DATA_KEY);
            json2.put(RESPONSE_DATA, json3);
            response = json2.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response;

    }

    /**
     * 注册SearchResultCallback监听
     *
     * @param callback
     * @param type
     */
    protected boolean registerCallback(ComponentCallback callback, int type) {
        if (callback != null) {
            CallbackHolder callbackItem = new CallbackHolder();
            callbackItem.setCallback(callback);
            callbackItem.setType(type);
            // The observer keeps only one holder, so registering here closes any listener that is
            // already waiting.
            SearchResultObserver.getInstance().attach(callbackItem);
            return true;
        }
        return false;
    }
    
    protected boolean checkNetwork() {
        if (!NetworkMonitor.getInstance().isNetworkAvailable()) {
            MessageToast
                    .show(appContext,
                            appContext.getResources().getString(R.string.component_radar_tips_net_fail));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Follows the same toast-and-false pattern as checkNetwork, but tests isLocateNetworkAvailable
     * and shows the locate error text.
     */
    protected boolean checkLocation(final ComponentCallback callback) {
        if (!NetworkMonitor.getInstance().isLocateNetworkAvailable()) {
            MessageToast.show(appContext, appContext.getResources().getString(R.string.locate_network_error));
            return false;
        }
        return true;
    }
}
