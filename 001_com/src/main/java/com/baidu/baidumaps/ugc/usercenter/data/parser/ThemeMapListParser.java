/*
 * Turns one page of the theme map list into a ThemeMapList: the total and page number, then one
 * ThemeMapListItem per "content" entry, with absent fields read as an empty string or 0.
 */
package com.baidu.baidumaps.ugc.usercenter.data.parser;

import com.baidu.baidumaps.ugc.usercenter.model.ThemeMapList;
import com.baidu.baidumaps.ugc.usercenter.model.ThemeMapListItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a page of theme maps. The theme id goes both into itemId (long) and themeId (int).
 */
public class ThemeMapListParser {
    public ThemeMapList parse(JSONObject json) throws JSONException {
        ThemeMapList list = new ThemeMapList();
        list.totalCount = json.optInt("total");
        list.pageNo = json.optInt("pn");
        JSONArray items = json.optJSONArray("content");
        // An entry that is not a JSON object makes getJSONObject throw, so the whole page fails
        // rather than skipping it.
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject obj = items.getJSONObject(i);
            ThemeMapListItem item = new ThemeMapListItem();
            item.itemId = obj.optLong("id");
            item.themeId = obj.optInt("id");
            item.title = obj.optString("title");
            item.description = obj.optString("desc");
            item.creator = obj.optString("creator");
            item.favoriteCount = obj.optInt("fav_num");
            item.poiCount = obj.optInt("poi_num");
            JSONArray images = obj.optJSONArray("images");
            // Without "images" the field is not assigned, so it keeps whatever the item starts
            // with; an empty array gives a zero-length array.
            if (images != null) {
                item.images = new String[images.length()];
                for (int j = 0; j < images.length(); j++) {
                    // optString is read by index, so each image keeps its position, e.g. ["a","b"]
                    // gives images[0]="a", images[1]="b".
                    item.images[j] = images.optString(j);
                }
            }
            list.addItem(item);
        }
        return list;
    }
}
