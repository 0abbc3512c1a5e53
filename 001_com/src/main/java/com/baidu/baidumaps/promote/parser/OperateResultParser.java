/*
 * Entry parser for the whole response: wraps the list parsed from the contents object in an
 * OperateResult.
 */
package com.baidu.baidumaps.promote.parser;

import com.baidu.baidumaps.promote.model.OperateResult;
import com.baidu.mapframework.util.json.BaseJsonParser;
import com.baidu.mapframework.util.json.ResponseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class OperateResultParser extends BaseJsonParser {

    @Override
    public ResponseModel parse(JSONObject json) throws JSONException {
        return parseOperateResult(json);
    }

    public OperateResult parseOperateResult(JSONObject json) throws JSONException {
        OperateResult result = new OperateResult();
        // Without contents, the result is still returned, with operateList left null.
        if (json.has("contents")) {
            result.operateList = new OperateListParser().parseOperateList(json
                    .getJSONObject("contents"));
        }
        return result;
    }
}
