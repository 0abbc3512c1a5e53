/*
 * Turns a feedback submission response into a SubmitFeedbackResponse and hands the nested result
 * object to SubmitFeedbackResultParser. Both keys are optional: an absent result stays null and an
 * absent errorNo stays 0.
 */
package com.baidu.mapframework.util.json.parser;

import com.baidu.mapframework.util.json.BaseJsonParser;
import com.baidu.mapframework.util.json.ResponseModel;
import com.baidu.mapframework.util.json.model.SubmitFeedbackResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * parser for response json
 */
public class SubmitFeedbackParser extends BaseJsonParser {

    /**
     * Same as parseFeedback, typed as ResponseModel for the base parser.
     */
    @Override
    public ResponseModel parse(JSONObject json) throws JSONException {
        return parseFeedback(json);
    }

    /**
     * parse json to SubmitFeedbackResponse
     * @param json JSONObject of http response
     * @return SubmitFeedbackResponse
     * @throws JSONException
     */
    public SubmitFeedbackResponse parseFeedback(JSONObject json) throws JSONException {
        SubmitFeedbackResponse response = new SubmitFeedbackResponse();
        try {
            if (json.has("result")) {
                SubmitFeedbackResultParser resultParser = new SubmitFeedbackResultParser();
                response.result = resultParser.parseResult(json.getJSONObject("result"));
            }
            if (json.has("errorNo")) {
                response.errorNo = json.getInt("errorNo");
            }
        } catch (Exception e) {
            // Any failure, such as result not being an object, sets errorNo to -2. A result parsed
            // before the failure is kept.
            response.errorNo = -2;
        }
        return response;
    }

}
