/*
 * Groups nearby POIs by category. For each of five fixed keys (fastfood, life, busstop, cater,
 * hotel) found in the pois object, every array element is parsed with PoiParser and the list is
 * stored in NearbyCategories under that same key. A category absent from the JSON adds no entry,
 * and a present but empty array stores an empty list. Any other key in the object is ignored.
 * ResultListParser supplies the pois object.
 */
package com.baidu.baidumaps.mylocation.parser;

import com.baidu.baidumaps.mylocation.data.NearbyCategories;
import com.baidu.baidumaps.mylocation.data.PoiResult;
import com.baidu.mapframework.util.json.BaseJsonParser;
import com.baidu.mapframework.util.json.ResponseModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoisParser extends BaseJsonParser  {

    public NearbyCategories parse(JSONObject content) throws JSONException {
        NearbyCategories pois = new NearbyCategories();
        // Shared by the five blocks, and each block reassigns it before use, so no array carries
        // over from one category to the next.
        JSONArray an;
        if (content.has("fastfood")) {
            an = content.getJSONArray("fastfood");
            ArrayList<PoiResult> li = new ArrayList<PoiResult>();
            for (int i = 0; i < an.length(); i++) {
                // If an element is not an object, such as a number or a null entry, the cast
                // throws ClassCastException, not JSONException, and a caller that catches only
                // JSONException will not see it.
                JSONObject obj = (JSONObject) an.get(i);
                PoiParser parser = new PoiParser();
                li.add(parser.parse(obj));
            }
            // Each block runs at most once per call, so each category key is written at most once.
            pois.poisByCategory.put("fastfood", li);
        }
        if (content.has("life")) {
            an = content.getJSONArray("life");
            ArrayList<PoiResult> li = new ArrayList<PoiResult>();
            for (int i = 0; i < an.length(); i++) {
                JSONObject obj = (JSONObject) an.get(i);
                PoiParser parser = new PoiParser();
                li.add(parser.parse(obj));
            }
            pois.poisByCategory.put("life", li);
        }

        if (content.has("busstop")) {
            an = content.getJSONArray("busstop");
            ArrayList<PoiResult> li = new ArrayList<PoiResult>();
            for (int i = 0; i < an.length(); i++) {
                JSONObject obj = (JSONObject) an.get(i);
                PoiParser parser = new PoiParser();
                li.add(parser.parse(obj));
            }
            pois.poisByCategory.put("busstop", li);
        }
        if (content.has("cater")) {
            an = content.getJSONArray("cater");
            ArrayList<PoiResult> li = new ArrayList<PoiResult>();
            for (int i = 0; i < an.length(); i++) {
                JSONObject obj = (JSONObject) an.get(i);
                PoiParser parser = new PoiParser();
                li.add(parser.parse(obj));
            }
            pois.poisByCategory.put("cater", li);
        }

        if (content.has("hotel")) {
            an = content.getJSONArray("hotel");
            ArrayList<PoiResult> li = new ArrayList<PoiResult>();
            for (int i = 0; i < an.length(); i++) {
                JSONObject obj = (JSONObject) an.get(i);
                PoiParser parser = new PoiParser();
                li.add(parser.parse(obj));
            }
            pois.poisByCategory.put("hotel", li);
        }
        return pois;
    }

    @Override
    public ResponseModel parseResponse(JSONObject jsonObject) throws JSONException {
        return parse(jsonObject);
    }

}
