/*
 * Turns a JSON object whose optional param member holds poi_ fields into a PoiDetailInfo, storing
 * most values in a fresh BusResult on busLineResult. Each field is copied only when its key is
 * present, so absent keys leave the BusResult defaults.
 */
package com.baidu.baidumaps.poi.launch;

import com.baidu.baidumaps.poi.model.PoiDetailInfo;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.parser.BusResult;

import org.json.JSONException;
import org.json.JSONObject;

public class PoiStateParser {

    public PoiDetailInfo parseStateHolder(JSONObject result) throws JSONException {
        PoiDetailInfo holder = new PoiDetailInfo();
        holder.busLineResult = new BusResult();
        // Without a param member the holder still carries an empty BusResult whose point stays
        // unset.
        if(result.has("param")) {
            JSONObject param= result.getJSONObject("param");
            if(param.has("poi_id")) {
                holder.busLineResult.uid = param.getString("poi_id");
            }
            // Fields are mapped as written: the city id lands in count, the address in desc, the
            // phone number in address, and the place name on the holder itself.
            if(param.has("poi_city_id")) {
                holder.busLineResult.count = param.getInt("poi_city_id");
            }
            // A missing coordinate defaults to 0, so a point is always built when param exists;
            // for example, only poi_loc_x of 500 gives (500, 0).
            int x=0,y=0;
            if(param.has("poi_loc_x")) {
                x = param.getInt("poi_loc_x");
            }
            if(param.has("poi_loc_y")) {
                y = param.getInt("poi_loc_y");
            }
            holder.busLineResult.point = new Point(x,y);
            if(param.has("poi_address")) {
                holder.busLineResult.desc = param.getString("poi_address");
            }
            if(param.has("poi_name")) {
                holder.busLineResult.name = param.getString("poi_name");
            }
            if(param.has("poi_tel")) {
                holder.busLineResult.address = param.getString("poi_tel");
            }
            if(param.has("poi_place_name")) {
                holder.address = param.getString("poi_place_name");
            }           
        }
        return holder;
    }

}
