/*
 * Turns one POI JSON object into a PoiResult. Scalar fields are read directly, and the nested show
 * and ext objects go to PoiShowParser and PoiExtParser. PoisParser calls this once per array
 * element, so an exception here aborts the whole category list and the response above it. Two
 * comma-separated fields are split into string arrays, and the raw geo string is kept next to the
 * point that GeoUtils derives from it.
 */
package com.baidu.baidumaps.mylocation.parser;

import com.baidu.baidumaps.mylocation.data.PoiResult;
import com.baidu.mapframework.util.json.BaseJsonParser;
import com.baidu.mapframework.util.json.ResponseModel;
import com.baidu.platform.comjni.tools.GeoUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PoiParser  extends BaseJsonParser {

    public PoiResult parse(JSONObject content) throws JSONException {
        PoiResult poi = new PoiResult();
        if (content.has("uid")) {
            poi.uid = content.getString("uid");
        }
        if (content.has("biz_type")) {
            poi.bizType = content.getInt("biz_type");
        }

        if (content.has("detail")) {
            poi.detail = content.getInt("detail");
        }
        if (content.has("geo")) {
            // The raw string is stored before conversion, so callers keep the original text while
            // geoPoint holds the parsed form.
            poi.geo = content.getString("geo");
            poi.geoPoint = GeoUtils.parseGeo(poi.geo);
        }

        if (content.has("poi_origin")) {
            poi.poiOrigin = content.getInt("poi_origin");
        }

        if (content.has("tel")) {
            poi.tel = content.getString("tel");
        }

        if (content.has("ext_type")) {
            poi.extType = content.getInt("ext_type");
        }

        if (content.has("show")) {
            JSONObject obj = content.getJSONObject("show");
            PoiShowParser parser = new PoiShowParser();
            poi.show = parser.parse(obj);
        }

        if (content.has("sep_char")) {
            poi.sepChar = content.getString("sep_char");
        }

        if (content.has("addr")) {
            poi.addr = content.getString("addr");
        }

        if (content.has("ext")) {
            JSONObject obj = content.getJSONObject("ext");
            PoiExtParser parser = new PoiExtParser();
            poi.ext = parser.parse(obj);
        }

        if (content.has("storage_src")) {
            poi.storageSrc = content.getString("storage_src");
        }

        if (content.has("poiType")) {
            poi.poiType = content.getInt("poiType");
        }


        // Here rec_reason is read as a comma-separated string, not as the nested object that
        // PoiExtDetailInfoParser expects under the same key; "x,y" becomes ["x", "y"].
        if (content.has("rec_reason")) {
            String str = content.getString("rec_reason");
            poi.recReason = str.split(",");
        }
        if (content.has("dis")) {
            poi.dis = content.getInt("dis");
        }
        if (content.has("geo_type")) {
            poi.geoType = content.getInt("geo_type");
        }

        if (content.has("name")) {
            poi.name = content.getString("name");
        }

        if (content.has("show_tag")) {
            // Split the same way as rec_reason, so a trailing comma adds no empty last entry.
            poi.showTag = content.getString("show_tag").split(",");
        }

        if (content.has("primary_uid")) {
            poi.primaryUid = content.getString("primary_uid");
        }
        return poi;
    }

    @Override
    public ResponseModel parseResponse(JSONObject jsonObject) throws JSONException {
        return parse(jsonObject);
    }
}
