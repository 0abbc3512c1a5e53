/*
 * Reads a POI's show object into a PoiShow and takes every field as an int rather than text, name,
 * price and address included. Each key is optional: a missing one leaves the PoiShow field as
 * constructed. A value that cannot be read as an int makes getInt throw and stops the parse.
 * PoiParser creates one instance for each POI that has a show object.
 */
package com.baidu.baidumaps.mylocation.parser;

import com.baidu.baidumaps.mylocation.data.PoiShow;
import com.baidu.mapframework.util.json.BaseJsonParser;
import com.baidu.mapframework.util.json.ResponseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class PoiShowParser extends BaseJsonParser  {

    public PoiShow parse(JSONObject content) throws JSONException {
        PoiShow poiShow = new PoiShow();
        if (content.has("phone_button")) {
            poiShow.phoneButton = content.getInt("phone_button");
        }
        if (content.has("icon")) {
            poiShow.icon = content.getInt("icon");
        }
        if (content.has("distance")) {
            poiShow.distance = content.getInt("distance");
        }
        if (content.has("price")) {
            poiShow.price = content.getInt("price");
        }

        if (content.has("address")) {
            poiShow.address = content.getInt("address");
        }
        if (content.has("map_button")) {
            poiShow.mapButton = content.getInt("map_button");
        }
        if (content.has("name")) {
            poiShow.name = content.getInt("name");
        }

        if (content.has("image")) {
            poiShow.image = content.getInt("image");
        }

        // Keys must match exactly: ep_char and ec_reason are looked up as written, so a sep_char
        // or rec_reason key inside show sets nothing here.
        if (content.has("ep_char")) {
            poiShow.epChar = content.getInt("ep_char");
        }

        if (content.has("ec_reason")) {
            poiShow.ecReason = content.getInt("ec_reason");
        }

        if (content.has("overall_rating")) {
            poiShow.overallRating = content.getInt("overall_rating");
        }

        if (content.has("book_info")) {
            poiShow.bookInfo = content.getInt("book_info");
        }

        return poiShow;
    }

    @Override
    public ResponseModel parseResponse(JSONObject jsonObject) throws JSONException {
        return parse(jsonObject);
    }

}
