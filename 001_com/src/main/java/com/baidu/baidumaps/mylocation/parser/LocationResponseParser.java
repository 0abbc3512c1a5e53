/*
 * Starts the parser chain for a nearby-location response: it reads the status fields and passes
 * the nested "result" object to ResultParser, which descends in turn through the list, pois and
 * single-POI parsers, so one call builds the whole SearchResult tree.
 */
package com.baidu.baidumaps.mylocation.parser;

import com.baidu.baidumaps.mylocation.data.SearchResult;
import com.baidu.mapframework.util.json.BaseJsonParser;
import com.baidu.mapframework.util.json.ResponseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationResponseParser extends BaseJsonParser {

    public SearchResult parse(JSONObject content) throws JSONException {
        SearchResult response = new SearchResult();
        if (content.has("result")) {
            JSONObject obj = content.getJSONObject("result");
            ResultParser parser = new ResultParser();
            response.result = parser.parse(obj);
        }
        if (content.has("err_msg")) {
            response.errMsg = content.getString("err_msg");
        }
        // If errorCode holds a value that cannot be read as an int, getInt throws and everything
        // parsed so far, including the result tree, is lost.
        if (content.has("errorCode")) {
            response.errorCode = content.getInt("errorCode");
        }
        if (content.has("type")) {
            response.type = content.getInt("type");
        }
        return response;
    }

    @Override
    public ResponseModel parseResponse(JSONObject jsonObject) throws JSONException {
        return parse(jsonObject);
    }

}
