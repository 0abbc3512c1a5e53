/*
 * Reads the result object of a location response into a SearchWrapper: it takes the total_num
 * count and passes the nested list object to ResultListParser. LocationResponseParser calls it for
 * its result field.
 */
package com.baidu.baidumaps.mylocation.parser;

import com.baidu.baidumaps.mylocation.data.SearchWrapper;
import com.baidu.mapframework.util.json.BaseJsonParser;
import com.baidu.mapframework.util.json.ResponseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultParser extends BaseJsonParser  {

    public SearchWrapper parse(JSONObject content) throws JSONException {
        SearchWrapper r = new SearchWrapper();
        if (content.has("total_num")) {
            r.totalNum = content.getInt("total_num");
        }
        if (content.has("list")) {
            JSONObject obj = content.getJSONObject("list");
            ResultListParser parser = new ResultListParser();
            // Here list is a single object, not an array, so getJSONObject throws if the value is
            // a JSON array.
            r.list =       parser.parse(obj);
        }
        return r;
    }

    @Override
    public ResponseModel parseResponse(JSONObject jsonObject) throws JSONException {
        return parse(jsonObject);
    }
}
