/*
 * Turns one JSON object into a CommonPlaceResultItem by copying geo, name, addr and poiType for
 * each of those keys that is present; the search parser calls it once per element of a results
 * array.
 */
package com.baidu.baidumaps.personalcenter.commonplace.parser;

import com.baidu.baidumaps.personalcenter.commonplace.model.CommonPlaceResultItem;
import com.baidu.mapframework.util.json.BaseJsonParser;
import com.baidu.mapframework.util.json.ResponseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonPlaceResultParser extends BaseJsonParser {

    public CommonPlaceResultParser() {
    }

    @Override
    public ResponseModel parseResponse(JSONObject jsonObject) throws JSONException {
        return parse(jsonObject);
    }

    /**
     * Every key is optional: a missing key leaves its field at the default (null, or 0 for
     * poiType). A poiType value that cannot be read as an int makes getInt throw JSONException,
     * which ends the parse.
     */
    public CommonPlaceResultItem parse(JSONObject jsonObject) throws JSONException {
        CommonPlaceResultItem commonPlaceSearchResultResultsType = new CommonPlaceResultItem();
        if (jsonObject.has("geo")) {
            commonPlaceSearchResultResultsType.geo = jsonObject.getString("geo");
        }

        if (jsonObject.has("name")) {
            commonPlaceSearchResultResultsType.name = jsonObject.getString("name");
        }
        if (jsonObject.has("addr")) {
            commonPlaceSearchResultResultsType.addr = jsonObject.getString("addr");
        }
        if (jsonObject.has("poiType")) {
            commonPlaceSearchResultResultsType.poiType = jsonObject.getInt("poiType");
        }
        return commonPlaceSearchResultResultsType;
    }
}
