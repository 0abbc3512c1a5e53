/*
 * Builds one AdItem from a JSON object, reading each scalar key only when present and keeping
 * defaults otherwise. The images, text and city arrays become Java arrays, with text split into
 * parallel text and font size arrays. Errors inside images are swallowed, while errors in the
 * other keys propagate to the caller.
 */
package com.baidu.baidumaps.promote.parser;

import com.baidu.baidumaps.promote.model.AdItem;
import com.baidu.mapframework.util.json.BaseJsonParser;
import com.baidu.mapframework.util.json.ResponseModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdItemParser extends BaseJsonParser {

    @Override
    public ResponseModel parse(JSONObject json) throws JSONException {
        return parseAdItem(json);
    }

    public AdItem parseAdItem(JSONObject json) throws JSONException {
        // Absent keys leave 0, an empty string or a null array in place.
        int adId = 0;
        int interval = 0;
        String adType = "";
        long startTime = 0;
        long endTime = 0;
        String clickUrl = "";
        String[] urls = null;
        String[] texts = null;
        int[] fontsizes = null;
        int[] citys = null;
        if (json.has("id")) {
            adId = json.getInt("id");
        }
        if (json.has("interval")) {
            interval = json.getInt("interval");
        }
        if (json.has("ad_type")) {
            adType = json.getString("ad_type");
        }
        if (json.has("start_time")) {
            startTime = json.getLong("start_time");
        }
        if (json.has("end_time")) {
            endTime = json.getLong("end_time");
        }
        if (json.has("click_url")) {
            clickUrl = json.getString("click_url");
        }
        if (json.has("images")) {
            // A bad element ends the loop but keeps the array, so the remaining slots stay null. A
            // value that is not an array leaves urls null.
            try {
                JSONArray imageArray = json.getJSONArray("images");
                urls = new String[imageArray.length()];
                for (int i = 0; i < imageArray.length(); i++) {
                    urls[i] = ((JSONObject)imageArray.get(i)).getString("url");
                }
            } catch (Exception e) {
            }
        }
        if (json.has("text")) {
            JSONArray textArray = json.getJSONArray("text");
            texts = new String[textArray.length()];
            fontsizes = new int[textArray.length()];
            // Index i of texts and fontsizes comes from the same element. Each element needs both
            // text and fontsize, or the whole item fails to parse.
            for (int i = 0; i < textArray.length(); i++) {
                JSONObject textObj = (JSONObject)textArray.get(i);
                texts[i] = textObj.getString("text");
                fontsizes[i] = textObj.getInt("fontsize");
            }
        }
        if (json.has("city")) {
            JSONArray citysArray = json.getJSONArray("city");
            citys = new int[citysArray.length()];
            for (int i = 0; i < citysArray.length(); i++) {
                // For example, city [131, 289] gives cityCodes {131, 289}.
                citys[i] = citysArray.getInt(i);
            }
        }
        AdItem item = new AdItem(adId, interval, adType, startTime, endTime, texts, fontsizes,
                clickUrl, urls, citys);
        return item;
    }
}
