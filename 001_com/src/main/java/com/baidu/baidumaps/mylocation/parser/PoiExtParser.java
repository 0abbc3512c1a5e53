/*
 * Reads a POI's ext object into a LocationDetail: it copies src_name and passes the nested
 * detail_info object to PoiExtDetailInfoParser. PoiParser calls it once for each POI that has an
 * ext field.
 */
package com.baidu.baidumaps.mylocation.parser;

import com.baidu.baidumaps.mylocation.data.LocationDetail;
import com.baidu.mapframework.util.json.BaseJsonParser;
import com.baidu.mapframework.util.json.ResponseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class PoiExtParser extends BaseJsonParser  {

    public LocationDetail parse(JSONObject content) throws JSONException {
        LocationDetail l = new LocationDetail();
        if (content.has("src_name")) {
            l.srcName = content.getString("src_name");
        }
        if (content.has("detail_info")) {
            // If detail_info is present but is not a JSON object, getJSONObject throws, and the
            // enclosing POI parse fails with it.
            JSONObject obj = content.getJSONObject("detail_info");
            PoiExtDetailInfoParser parser = new PoiExtDetailInfoParser();
            l.detailInfo = parser.parse(obj);
        }
        return l;
    }

    @Override
    public ResponseModel parseResponse(JSONObject jsonObject) throws JSONException {
        return parse(jsonObject);
    }

}
