/*
 * Turns one JSON object into a FeatureRecommendItem. Each of the five known keys is copied only
 * when it is present, so an absent key leaves its field at the Java default (null or 0). parse
 * delegates to parseItem, which FeatureRecommendListParser also calls directly for each list
 * entry.
 */
package com.baidu.baidumaps.tour;

import com.baidu.mapframework.util.json.BaseJsonParser;
import com.baidu.mapframework.util.json.ResponseModel;

import org.json.JSONException;
import org.json.JSONObject;

class FeatureRecommendItemParser extends BaseJsonParser {

    @Override
    public ResponseModel parse(JSONObject json)
            throws JSONException {
        return parseItem(json);
    }

    public FeatureRecommendItem parseItem(JSONObject json)
            throws JSONException {
        FeatureRecommendItem item = new FeatureRecommendItem();
        if (json.has("rid")) {
            item.recommendId = json.getString("rid");
        }
        if (json.has("title")) {
            item.title = json.getString("title");
        }
        if (json.has("description")) {
            item.description = json.getString("description");
        }
        if (json.has("pic_url")) {
            item.picUrl = json.getString("pic_url");
        }
        if (json.has("numberOfPOI")) {
            // getInt throws JSONException when the value cannot be read as a number.
            item.poiCount = json.getInt("numberOfPOI");
        }

        return item;
    }

}
