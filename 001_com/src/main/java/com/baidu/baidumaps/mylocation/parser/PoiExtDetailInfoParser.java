/*
 * Fills a NearbyInfo from a POI's detail_info object. Flags, counts and display strings are copied
 * when present, the comma-separated flag string is split into an array, and the nested rec_reason
 * object goes to RecReasonParser. PoiExtParser calls this and creates a fresh instance for each
 * detail_info it meets.
 */
package com.baidu.baidumaps.mylocation.parser;

import com.baidu.baidumaps.mylocation.data.NearbyInfo;
import com.baidu.mapframework.util.json.BaseJsonParser;
import com.baidu.mapframework.util.json.ResponseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class PoiExtDetailInfoParser extends BaseJsonParser  {

    public NearbyInfo parse(JSONObject content) throws JSONException {
        NearbyInfo n = new NearbyInfo();
        if (content.has("premium_flag")) {
            n.premiumFlag = content.getInt("premium_flag");
        }
        if (content.has("groupon_flag")) {
            n.grouponFlag = content.getInt("groupon_flag");
        }
        if (content.has("tag")) {
            n.tag = content.getString("tag");
        }
        // groupon_info is checked but not parsed
        content.has("groupon_info");
        if (content.has("image")) {
            n.image = content.getString("image");
        }
        // premium_info is checked but not parsed
        content.has("premium_info");
        if (content.has("discount_total")) {
            n.discountTotal = content.getInt("discount_total");
        }

        if (content.has("price")) {
            n.price = content.getString("price");
        }
        if (content.has("flag")) {
            // split(",") drops trailing empty entries but keeps inner ones, so "a,,b," becomes
            // ["a", "", "b"]; an empty string gives one empty element rather than an empty array.
            n.flag = content.getString("flag").split(",");
        }

        if (content.has("rec_reason")) {
            // If rec_reason is present but is not an object, for example a plain string,
            // getJSONObject throws JSONException and the whole detail parse fails.
            JSONObject obj = content.getJSONObject("rec_reason");
            RecReasonParser parser = new RecReasonParser();
            n.recReason = parser.parse(obj);
        }
        if (content.has("comment_num")) {
            n.commentNum = content.getString("comment_num");
        }
        if (content.has("groupon_total")) {
            n.grouponTotal = content.getInt("groupon_total");
        }
        if (content.has("overall_rating")) {
            n.overallRating = content.getString("overall_rating");
        }
        return n;
    }

    @Override
    public ResponseModel parseResponse(JSONObject jsonObject) throws JSONException {
        return parse(jsonObject);
    }

}
