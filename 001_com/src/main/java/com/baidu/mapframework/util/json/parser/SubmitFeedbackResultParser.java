/*
 * Reads errorCode and type from a result object into a SubmitFeedbackResult. An absent errorCode
 * stays 0 and an absent type stays null.
 */
package com.baidu.mapframework.util.json.parser;

import com.baidu.mapframework.util.json.BaseJsonParser;
import com.baidu.mapframework.util.json.ResponseModel;
import com.baidu.mapframework.util.json.model.SubmitFeedbackResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * parser for <i>result</i> field
 */
public class SubmitFeedbackResultParser extends BaseJsonParser {

    @Override
    public ResponseModel parse(JSONObject json) throws JSONException {
        return parseResult(json);
    }
    
    /**
     * parse json to SubmitFeedbackResult 
     * @param json JSONObject of http response
     * @return SubmitFeedbackResult
     * @throws JSONException
     */
    public SubmitFeedbackResult parseResult(JSONObject json) throws JSONException {
        SubmitFeedbackResult result = new SubmitFeedbackResult();
        // A value that can't be read as an int throws JSONException to the caller. When
        // SubmitFeedbackParser is the caller, it catches this and sets errorNo to -2.
        if (json.has("errorCode")) {
            result.errorCode = json.getInt("errorCode");
        }
        if (json.has("type")) {
            result.type = json.getString("type");
        }
        return result;
    }

}
