// Shadow for the native personal-centre engine: created; the common-place search (result type 1)
// is answered from the search stand-in's data (JNISearch.findPlaces) for the request's keyword and
// city, announced as message 524 (arg1 = type, arg2 = error, 11 when nothing is found) and read
// with GetPersonalResult; the theme-map requests are not accepted. Natives not listed here answer
// Robolectric's default (0 / false / null).
package com.baidu.platform.comjni.map.personalcenter;

import android.os.Bundle;

import com.baidu.platform.comjni.engine.MessageProxy;
import com.baidu.platform.comjni.map.search.JNISearch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JNIPersonalcenter.class)
public class ShadowJNIPersonalcenter {
    private static String commonPlaces;

    @Implementation
    protected int Create() {
        return 1;
    }

    @Implementation
    protected boolean ReqCommonPlace(int handle, Bundle params) {
        String key = params.getString("keyword");
        if (key == null || key.trim().isEmpty()) {
            return false;
        }
        String city = params.getString("cityid", "0");
        try {
            JSONArray results = new JSONArray();
            for (JSONObject p : JNISearch.findPlaces(key.trim(), city.matches("\\d+") ? Integer.parseInt(city) : 0)) {
                results.put(new JSONObject().put("name", p.optString("name")).put("addr", p.optString("addr"))
                        .put("geo", JNISearch.geoOf(p)).put("poiType", "poi".equals(p.optString("kind")) ? 0
                                : "bus_station".equals(p.optString("kind")) ? 1 : 3));
            }
            commonPlaces = new JSONObject().put("results", results).toString();
        } catch (JSONException e) {
            return false;
        }
        // No place found is the search engine's "no result" error (11).
        MessageProxy.post(524, 1, commonPlaces.contains("\"name\"") ? 0 : 11);
        return true;
    }

    @Implementation
    protected String GetPersonalResult(int handle, int resultType) {
        return resultType == 1 ? commonPlaces : null;
    }
}
