/*
 * Copies four optional discount-related string fields of a premium-info JSON object into a new
 * PlaceShare and skips absent keys.
 */
package com.baidu.baidumaps.mylocation.parser;

import com.baidu.baidumaps.mylocation.data.PlaceShare;
import com.baidu.mapframework.util.json.BaseJsonParser;
import com.baidu.mapframework.util.json.ResponseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class PremiumInfoParser extends BaseJsonParser  {

    /**
     * Each field is read only after has() confirms the key, so an empty object yields a PlaceShare
     * with nothing set, while a value that cannot be read as a string throws JSONException.
     */
    public PlaceShare parse(JSONObject content) throws JSONException {
        PlaceShare p = new PlaceShare();
        if (content.has("discount_content")) {
            p.discountContent = content.getString("discount_content");
        }
        if (content.has("name")) {
            p.name = content.getString("name");
        }

        if (content.has("discount_id")) {
            p.discountId = content.getString("discount_id");
        }
        if (content.has("discount_dl")) {
            p.discountDl = content.getString("discount_dl");
        }
        return p;
    }

    @Override
    public ResponseModel parseResponse(JSONObject jsonObject) throws JSONException {
        return parse(jsonObject);
    }

}
