package com.baidu.mapframework.util.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * parser of http response json
 */
public interface JsonParser<T extends ResponseModel> {
    /**
     * Maps one response object to a model; JSON errors surface as JSONException.
     */
    T parse(JSONObject jsonObject) throws JSONException;
}
