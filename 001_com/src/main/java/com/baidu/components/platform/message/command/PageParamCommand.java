/*
 * Returns stored page parameters: handle looks up data.comId and data.key in ComponentDataCache,
 * filterPoiJson copies the POI fields it finds under the poi_-prefixed names from keyMappings and
 * applies the street-view switch, and the result goes back through MessageBridge. injectParams
 * writes a key and a component id into the data of a getPageParam request, which are the same two
 * fields handle reads.
 */
package com.baidu.components.platform.message.command;

import android.text.TextUtils;

import com.baidu.components.platform.api.ComponentCallback;
import com.baidu.components.platform.manager.cache.ComponentDataCache;
import com.baidu.components.platform.manager.util.Logger;
import com.baidu.components.platform.message.MessageBridge;
import com.baidu.components.platform.message.api.PlatformMessageHandler;
import com.baidu.components.street.helper.SchemeRouter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PageParamCommand extends CommandBase {

    static private String commandName = "GetPageParamCommand";

    private static class KeyMapping {
        public final String from;
        public final String to;

        KeyMapping(String from, String to) {
            this.from = from;
            this.to = to;
        }

        private boolean isSameKey() {
            return TextUtils.equals(this.from, this.to);
        }

        // 不产生新对象，直接修改参数对象
        public JSONObject mapKey(JSONObject job) throws JSONException {
            if (!job.isNull(this.from) && !isSameKey()) {
                Object value = job.get(this.from);
                job.put(this.to, value);
            }
            return job;
        }
    }

    /**
     * Shared by all instances and filled once in the static block. Mappings run in list order, and
     * each target name is distinct, so none overwrites another.
     */
    private static ArrayList<KeyMapping> keyMappings = new ArrayList<KeyMapping>();
    static {
        keyMappings.clear();
        keyMappings.add(new KeyMapping("CityId", "poi_city_id"));
        keyMappings.add(new KeyMapping("pano", "poi_pano"));
        keyMappings.add(new KeyMapping("poi_addr", "poi_address"));
        keyMappings.add(new KeyMapping("poiindex", "poi_index"));
        keyMappings.add(new KeyMapping("uid", "poi_id"));
        keyMappings.add(new KeyMapping("poiX", "poi_loc_x"));
        keyMappings.add(new KeyMapping("poiY", "poi_loc_y"));
        keyMappings.add(new KeyMapping("poi_name", "poi_name"));
        keyMappings.add(new KeyMapping("havafav", "poi_have_fav"));
        keyMappings.add(new KeyMapping("ImageUrl", "poi_image_url"));
        keyMappings.add(new KeyMapping("placerate", "poi_rating"));
        keyMappings.add(new KeyMapping("tel", "poi_tel"));
        keyMappings.add(new KeyMapping("poitype", "poi_type"));
    }

    public PageParamCommand() {
    }

    public PageParamCommand(String query, String region, int pageNumber, String location,
            String radius, String bounds, ComponentCallback callback) {
    }

    @Override
    public CommandResult createResult() {
        String result = PlatformMessageHandler.getInstance().getSearchParam("", "");
        return new CommandResult(result);
    }

    /**
     * key is the whole request message as JSON. For {"handlerName":"getPageParam","data":{}} with
     * value "v" and id "c", the result is
     * {"handlerName":"getPageParam","data":{"key":"v","comId":"c"}}. Other handler names return
     * the message re-serialised without edits. A parse failure, a missing handlerName, or a
     * getPageParam message without data returns "".
     */
    public static String injectParams(String key, String value, String id) {
        String resultJson = "";
        try {
            JSONObject jsonObject = new JSONObject(key);
            if (jsonObject.getString("handlerName").equals("getPageParam")) {
                JSONObject job = jsonObject.getJSONObject("data");
                job.put("key", value);
                job.put("comId", id);
            }
            resultJson = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultJson;
    }

    @Override
    public void handle(final CommandRequest commandCreater) {
        try {
            JSONObject jsonObjectItem = new JSONObject(commandCreater.message)
                    .getJSONObject("data");
            // optString yields "" for a missing key or comId, and the cache is then queried with
            // those empty strings.
            String key = jsonObjectItem.optString("key");
            String comId = jsonObjectItem.optString("comId");
            String value = ComponentDataCache.getInstance().getValue(comId, key);
            value = filterPoiJson(value);
            String resultJson = buildResponse(commandCreater.message, value);
            
            Logger.logWithTag(commandName, "resultJson : " + resultJson);

            MessageBridge.getInstance().sendResult(resultJson, commandCreater.handler,
                    commandCreater.messageWhat);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String toResultString(CommandResult result) {
        return result.getString();
    }
    
    private  String filterPoiJson(String poiStr){

        String strResult="{}";
        
        // Empty or null input, or text that does not parse as a JSON object, gives "{}".
        if (!TextUtils.isEmpty(poiStr)) {
            try {
                JSONObject poiJson = new JSONObject(poiStr);
                // 字段整理
                if (keyMappings != null) {
                    if (!keyMappings.isEmpty()) {
                        for (KeyMapping keyToKey : keyMappings) {
                            poiJson = keyToKey.mapKey(poiJson);
                        }
                    }
                }
                // 街景开关
                if (!SchemeRouter.getInstance().isStreetEnabled()) 
                    poiJson.put("poi_pano", 0);
                strResult = poiJson.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return strResult;
    }
}
