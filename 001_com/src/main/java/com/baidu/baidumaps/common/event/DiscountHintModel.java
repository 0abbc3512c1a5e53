/*
 * Parses a JSON string into a discount hint: an error number from "result", and counts and a point
 * from "content". The hint is marked as having data when either count is positive.
 */
package com.baidu.baidumaps.common.event;

import com.baidu.platform.comapi.geo.Point;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscountHintModel {

    public boolean hasData = false;
    public boolean showPrice = true;
    public boolean showNum = true;
    public int num = 0;
    public int groupon = 0;
    public int r = 0;
    public Point position = null;
    private int errNo = 0;

    /**
     * The constructor is private, so instances come only from parse.
     */
    private DiscountHintModel() {
        hasData = false;
    }

    /**
     * Null or malformed input returns the defaults: no data, zero counts and a null position.
     */
    public static DiscountHintModel parse(String jsonString) {
        DiscountHintModel model = new DiscountHintModel();
        if (jsonString != null) {
            JSONObject object;
            try {
                object = new JSONObject(jsonString);
                if (object != null) {
                    JSONObject result = object.optJSONObject("result");
                    if (result != null) {
                        model.errNo = result.optInt("err_no");
                    }
                    JSONObject content = object.optJSONObject("content");
                    if (content != null) {
                        model.num = content.optInt("num");
                        model.groupon = content.optInt("groupon");
                        model.r = content.optInt("r");
                        // A missing "x" or "y" becomes 0 through optInt.
                        model.position = new Point(content.optInt("x"), content.optInt("y"));
                    }
                    // For example, num 0 and groupon 2 sets hasData, while num 0 and groupon 0
                    // leaves it false; negative counts also mean no data.
                    if (model.num <= 0 && model.groupon <= 0) {
                    } else {
                        model.hasData = true;
                        if (model.num > 0) {
                            model.showNum = true;
                        }
                        if (model.groupon > 0) {
                            model.showPrice = true;
                        }
                    }
                }
            } catch (JSONException e) {
            }

        }
        return model;
    }
}
