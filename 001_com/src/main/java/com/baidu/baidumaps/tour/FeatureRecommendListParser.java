/*
 * Builds a FeatureRecommendList from a response object. It reads errorCode, type and err_msg at
 * the top level, then looks inside the optional result object: total_num goes into the inherited
 * totalCount, and each list entry is parsed into an item and appended in array order. Missing keys
 * keep their defaults, so a response without result gives an empty list with totalCount unchanged.
 */
package com.baidu.baidumaps.tour;

import com.baidu.mapframework.util.json.BaseJsonParser;
import com.baidu.mapframework.util.json.ResponseModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FeatureRecommendListParser extends BaseJsonParser {

    @Override
    public ResponseModel parse(JSONObject json)
            throws JSONException {
        return parseList(json);
    }

    public FeatureRecommendList parseList(JSONObject json)
            throws JSONException {
        FeatureRecommendList list = new FeatureRecommendList();
        if (json.has("errorCode")) {
            list.errorCode = json.getInt("errorCode");
        }
        if (json.has("type")){
            list.type = json.getInt("type");
        }
        if (json.has("err_msg")) {
            list.errorMessage = json.getString("err_msg");
        }
        if (json.has("result")) {
            JSONObject result = json.getJSONObject("result");

            if (result.has("total_num")) {
                list.totalCount = result.getInt("total_num");
            }

            if (result.has("list")) {
                JSONArray items = result.getJSONArray("list");
                for (int i = 0; i < items.length(); i++) {
                    // A non-object entry throws JSONException. A malformed item aborts the whole
                    // list.
                    JSONObject rawItem = items.getJSONObject(i);
                    // parseItem reads only its argument, so a fresh parser per entry gives the
                    // same result as reusing one.
                    FeatureRecommendItem item = new FeatureRecommendItemParser()
                            .parseItem(rawItem);
                    list.addItem(item);
                }
            }
        }

        return list;
    }

}
