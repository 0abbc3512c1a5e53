package com.baidu.components.street.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The street engine's description of the current scene (MapEngineManager.queryData), one JSON
 * object whose keys are the field names; floors is [{"name","pid"}].
 */
public class StreetInfo {
    public String streetId;
    public String address;
    public String streetName;
    public String name;
    public String mode;
    public boolean nightAvailable;
    public String alternateSceneId;
    public int defaultFloorIndex;
    public ArrayList<HashMap<String, String>> floors = new ArrayList<HashMap<String, String>>();

    /** Replaces every field from json; text that is no JSON object leaves them as they were. */
    public void setData(String json) {
        JSONObject o;
        try {
            o = new JSONObject(json == null ? "" : json);
        } catch (JSONException e) {
            return;
        }
        streetId = o.optString("streetId");
        address = o.optString("address");
        streetName = o.optString("streetName");
        name = o.optString("name");
        mode = o.optString("mode", "day");
        nightAvailable = o.optBoolean("nightAvailable");
        alternateSceneId = o.optString("alternateSceneId");
        defaultFloorIndex = o.optInt("defaultFloorIndex");
        floors = new ArrayList<HashMap<String, String>>();
        JSONArray list = o.optJSONArray("floors");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject f = list.optJSONObject(i);
            if (f != null) {
                HashMap<String, String> floor = new HashMap<String, String>();
                floor.put("name", f.optString("name"));
                floor.put("pid", f.optString("pid"));
                floors.add(floor);
            }
        }
    }
}
