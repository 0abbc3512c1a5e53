/*
 * Reads the list object of a search result into a SearchItem: a POI count, a title and a
 * description, plus the nested pois object, which goes to PoisParser for per-category parsing.
 * ResultParser is the caller.
 */
package com.baidu.baidumaps.mylocation.parser;

import com.baidu.baidumaps.mylocation.data.SearchItem;
import com.baidu.mapframework.util.json.BaseJsonParser;
import com.baidu.mapframework.util.json.ResponseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultListParser extends BaseJsonParser {

    public SearchItem parse(JSONObject content) throws JSONException {
        SearchItem list = new SearchItem();
        // The key is spelled numberOfPOI with capitals, unlike the snake_case keys elsewhere, and
        // has() is case-sensitive, so other spellings are not found.
        if (content.has("numberOfPOI")) {
            list.numberOfPoi = content.getInt("numberOfPOI");
        }
        if (content.has("title")) {
            list.title = content.getString("title");
        }
        if (content.has("description")) {
            list.description = content.getString("description");
        }
        if (content.has("pois")) {
            JSONObject obj = content.getJSONObject("pois");
            PoisParser parser = new PoisParser();
            list.pois = parser.parse(obj);
        }
        return list;
    }

    @Override
    public ResponseModel parseResponse(JSONObject jsonObject) throws JSONException {
        return parse(jsonObject);
    }
}
