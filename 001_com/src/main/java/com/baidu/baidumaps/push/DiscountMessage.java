package com.baidu.baidumaps.push;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A nearby-search push (discount, groupon, bd2): the title is aps.alert and the search is ext.d,
 * under the same keys the notification's tap intent carries (x, y, r, wd, s, pt).
 */
class DiscountMessage {
    String title;
    String content;
    String keyword;
    String parseType;
    int x;
    int y;
    int radius;

    /**
     * Returns null when the JSON lacks the title, the keyword or the point.
     */
    static DiscountMessage parse(String json) {
        try {
            JSONObject root = new JSONObject(json);
            JSONObject d = root.getJSONObject("ext").getJSONObject("d");
            DiscountMessage msg = new DiscountMessage();
            msg.title = root.getJSONObject("aps").getString("alert");
            msg.keyword = d.getString("wd");
            msg.content = d.optString("s");
            msg.parseType = d.optString("pt", null);
            msg.x = d.getInt("x");
            msg.y = d.getInt("y");
            msg.radius = d.optInt("r");
            return msg;
        } catch (JSONException e) {
            return null;
        }
    }
}
