/*
 * Reads a rec_reason object (user name, reason text, logo and time stamp) into a PlaceExtra,
 * taking each as a string; PoiExtDetailInfoParser calls it when detail_info carries rec_reason.
 */
package com.baidu.baidumaps.mylocation.parser;

import com.baidu.baidumaps.mylocation.data.PlaceExtra;
import com.baidu.mapframework.util.json.BaseJsonParser;
import com.baidu.mapframework.util.json.ResponseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class RecReasonParser extends BaseJsonParser  {

    public PlaceExtra parse(JSONObject content) throws JSONException {
        PlaceExtra p = new PlaceExtra();
        if (content.has("user_name")) {
            p.userName = content.getString("user_name");
        }
        if (content.has("reason")) {
            p.reason = content.getString("reason");
        }

        if (content.has("user_logo")) {
            p.userLogo = content.getString("user_logo");
        }
        if (content.has("time_stamp")) {
            // time_stamp stays a string even when the JSON holds a number, because getString
            // converts the value rather than requiring text.
            p.timeStamp = content.getString("time_stamp");
        }
        return p;
    }

    @Override
    public ResponseModel parseResponse(JSONObject jsonObject) throws JSONException {
        return parse(jsonObject);
    }

}
