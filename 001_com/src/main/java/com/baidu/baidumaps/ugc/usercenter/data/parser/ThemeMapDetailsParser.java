/*
 * Turns a theme map detail reply into a ThemeMapDetails: title, total and type from the top level,
 * then one ThemeMapItem per entry of "content", added in array order. Absent keys read as an empty
 * string or 0.
 */
package com.baidu.baidumaps.ugc.usercenter.data.parser;

import com.baidu.baidumaps.ugc.usercenter.model.ThemeMapDetails;
import com.baidu.baidumaps.ugc.usercenter.model.thememap.ThemeMapItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the details of a theme map; each entry keeps its places as raw JSON for the POI parser.
 */
public class ThemeMapDetailsParser {
    public ThemeMapDetails parse(JSONObject json) throws JSONException {
        ThemeMapDetails details = new ThemeMapDetails();
        details.title = json.optString("title");
        details.count = json.optInt("total");
        details.type = json.optInt("type");
        JSONArray items = json.optJSONArray("content");
        // A missing or non-array "content" yields details with no entries; an entry that is not an
        // object makes getJSONObject throw and fails the whole parse.
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject obj = items.getJSONObject(i);
            ThemeMapItem item = new ThemeMapItem();
            item.title = obj.optString("title");
            item.description = obj.optString("desc");
            item.creator = obj.optString("creator");
            item.favoriteCount = obj.optInt("fav_num");
            JSONArray pois = obj.optJSONArray("pois");
            // Absent places are stored as "[]", so poisJson always holds JSON array text.
            item.poisJson = pois == null ? "[]" : pois.toString();
            details.addDetail(item);
        }
        return details;
    }
}
