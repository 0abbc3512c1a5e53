/*
 * Copies five optional string fields of a group-buying JSON object into a new PlaceDetail and
 * skips any key that is absent; if a present value cannot be read as a string, getString throws
 * JSONException and the whole parse stops.
 */
package com.baidu.baidumaps.mylocation.parser;

import com.baidu.baidumaps.mylocation.data.PlaceDetail;
import com.baidu.mapframework.util.json.BaseJsonParser;
import com.baidu.mapframework.util.json.ResponseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class GrouponInfoParser extends BaseJsonParser  {

    /**
     * Each read waits on has(), so a partial object still yields a PlaceDetail, with only the
     * present fields set.
     */
    public PlaceDetail parse(JSONObject content) throws JSONException {
        PlaceDetail p = new PlaceDetail();

        if (content.has("groupon_title")) {
            p.grouponTitle = content.getString("groupon_title");
        }
        if (content.has("groupon_num")) {
            p.grouponNum = content.getString("groupon_num");
        }

        if (content.has("regular_price")) {
            p.regularPrice = content.getString("regular_price");
        }
        if (content.has("groupon_price")) {
            p.grouponPrice = content.getString("groupon_price");
        }
        if (content.has("groupon_url_mobile")) {
            p.grouponUrlMobile = content.getString("groupon_url_mobile");
        }
        return p;
    }

    @Override
    public ResponseModel parseResponse(JSONObject jsonObject) throws JSONException {
        return parse(jsonObject);
    }

}
