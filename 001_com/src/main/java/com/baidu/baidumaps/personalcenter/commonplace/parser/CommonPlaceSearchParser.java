/*
 * Builds a CommonPlaceSearchResult from a search response by passing each element of its results
 * array to a new CommonPlaceResultParser and adding the items in array order. A response without a
 * results key gives an empty result, never null.
 */
package com.baidu.baidumaps.personalcenter.commonplace.parser;

import com.baidu.baidumaps.personalcenter.commonplace.model.CommonPlaceSearchResult;
import com.baidu.mapframework.util.json.BaseJsonParser;
import com.baidu.mapframework.util.json.ResponseModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonPlaceSearchParser extends BaseJsonParser {

    public CommonPlaceSearchParser() {
    }

    @Override
    public ResponseModel parseResponse(JSONObject jsonObject) throws JSONException {
        return parse(jsonObject);
    }

    public CommonPlaceSearchResult parse(JSONObject jsonObject) throws JSONException {
        CommonPlaceSearchResult commonPlaceSearchResultType = new CommonPlaceSearchResult();
        if (jsonObject.has("results")) {
            JSONArray resultArray = jsonObject.getJSONArray("results");
            for (int i = 0; i < resultArray.length(); i++) {
                // The cast requires every array element to be a JSON object; any other element
                // type throws ClassCastException, and a JSONException from any one element ends
                // the whole parse.
                JSONObject resultObj = (JSONObject) resultArray.get(i);
                commonPlaceSearchResultType.addItem(new CommonPlaceResultParser().parse(resultObj));
            }
            return commonPlaceSearchResultType;
        }
        return commonPlaceSearchResultType;
    }
}
