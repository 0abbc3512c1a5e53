package com.baidu.mapframework.util.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the response parsers. Subclasses override one of parse, parseModel or parseResponse
 * (the three names in use); parse reaches whichever one is overridden.
 */
public abstract class BaseJsonParser implements JsonParser<ResponseModel> {

    @Override
    public ResponseModel parse(JSONObject jsonObject) throws JSONException {
        return parseModel(jsonObject);
    }

    public ResponseModel parseModel(JSONObject jsonObject) throws JSONException {
        return parseResponse(jsonObject);
    }

    public ResponseModel parseResponse(JSONObject jsonObject) throws JSONException {
        return null;
    }
}
