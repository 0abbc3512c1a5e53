/*
 * Parses the contents object into an OperateList holding a version number and the ad item list,
 * each of them optional.
 */
package com.baidu.baidumaps.promote.parser;

import com.baidu.baidumaps.promote.model.OperateList;
import com.baidu.mapframework.util.json.BaseJsonParser;
import com.baidu.mapframework.util.json.ResponseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class OperateListParser extends BaseJsonParser {

    @Override
    public ResponseModel parse(JSONObject json) throws JSONException {
        return parseOperateList(json);
    }

    public OperateList parseOperateList(JSONObject json) throws JSONException {
        OperateList operateList = new OperateList();
        if (json.has("version")) {
            // version stays 0 when the key is absent.
            operateList.version = json.getLong("version");
        }
        if (json.has("list")) {
            // The list is passed as a string to the shared list parser, with AdItemParser handling
            // each element. Without a list key, items stays null.
            operateList.items = BaseJsonParser.parseList(json.getString("list"), new AdItemParser(),
                    true);
        }
        return operateList;
    }
}
