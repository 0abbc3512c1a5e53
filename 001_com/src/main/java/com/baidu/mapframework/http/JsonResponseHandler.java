package com.baidu.mapframework.http;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the reply as a JSON object: onSuccess(status, headers, json) then onSuccess(json). An
 * error or a reply that is no JSON object gives onFailure.
 */
public class JsonResponseHandler extends ResponseHandler {

    public void onSuccess(JSONObject response) {
    }

    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        onSuccess(response);
    }

    public void onFailure(Throwable error, JSONArray errorResponse) {
    }

    @Override
    void onResponse(int statusCode, Header[] headers, String body) {
        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            onFailure(e, null);
            return;
        }
        onSuccess(statusCode, headers, json);
    }

    @Override
    void onError(Throwable error) {
        onFailure(error, null);
    }
}
