/*
 * Base for configurations cached from JSON files in the device cache directory. The two-argument
 * constructor fixes the order of steps: the subclass's initMaps sets up its maps, initColors fills
 * the color table, then loadFile reads the file and passes the text to parseConfig under lock. The
 * default parseConfig turns the JSON into two tables keyed by the load key: city code to style
 * name, and style name to lists of "hot" and "scene" items, with icon and color names replaced by
 * resource ids. Subclasses supply the maps, icons and lookups, and may replace parsing altogether.
 */
package com.baidu.baidumaps.common.searchkey;

import com.baidu.BaiduMap.fute.R;
import com.baidu.platform.comapi.util.DeviceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// ----------------------------------------------------------------------------
// Classname : KeyConfig.java
// Description : 该类用于缓存从文件加载的搜索图标配置信息
// ----------------------------------------------------------------------------

public abstract class KeyConfig
{
    /**
     * The load key whose content also gets "hot" lists in parseConfig, and the icon name used as
     * the fallback for unknown icons.
     */
    public static final String DEFAULT_KEY = "default";
    /**
     * Read once when the class is initialized; each file name, which starts with a slash, is
     * appended to it.
     */
    public static final String cacheDir = DeviceInfo.getInstance().getCachePath();
    private String fileName;
    private String keyFlag;
    /**
     * Guards loading and reads of the parsed data; subclasses synchronize on it in their lookups.
     */
    public Object lock = new Object();

    /**
     * Icon name to drawable id; it stays empty unless a subclass fills it in initMaps.
     */
    public HashMap<String, Integer> iconIds = new HashMap<String, Integer>();
    public HashMap<String, Integer> colorIds = new HashMap<String, Integer>();

    /**
     * Load key to a map of city code to style name; initMaps must assign it before loadFile runs,
     * because parseConfig writes into it.
     */
    public HashMap<String, HashMap<String, String>> cityMap;
    /**
     * Load key to a map of style name to a style map holding optional "hot" and "scene" lists.
     */
    public HashMap<String, HashMap<String, Object>> styleMap;

    /**
     * Leaves the key, file name and both maps unset and loads nothing.
     */
    public KeyConfig() {
    }

    public KeyConfig(String keyFlag, String fileName)
    {
        this.keyFlag = keyFlag;
        this.fileName = fileName;
        String strFilePath = cacheDir + this.fileName;

        // initMaps runs before any subclass constructor body or field initializer, so it can rely
        // only on fields declared in this class.
        initMaps();
        initColors();

        synchronized (lock) {
            loadFile(strFilePath, this.keyFlag);
        }
    }

    /**
     * A missing file is skipped silently; read and JSON errors are swallowed, so the tables stay
     * as they were before the call.
     */
    public void loadFile(String strFilePath, String keyKind)
    {
        File file = new File(strFilePath);
        if (file.exists())
        {
            FileInputStream fis = null;
            try
            {
                fis = new FileInputStream(file);
                // The buffer covers the full file length and is filled with one read, then decoded
                // as UTF-8.
                byte[] buffer = new byte[(int) file.length()];
                fis.read(buffer);

                String strField = new String(buffer, "UTF-8");
                parseConfig(strField, keyKind);
            }
            catch (FileNotFoundException e)
            {
            }
            catch (IOException e)
            {
            }
            catch (JSONException e) {
            }
            finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    public abstract void clearInstance();

    public abstract void initMaps();

    /**
     * Each call replaces the entries for keyKind with fresh maps, so reloading the same kind drops
     * its old data while other kinds are kept.
     */
    public void parseConfig(String cfgJsonString, String keyKind) throws JSONException {
        JSONObject cfg = new JSONObject(cfgJsonString);
        if (cfg != null) {
            HashMap<String, String> citys = new HashMap<String, String>();
            cityMap.put(keyKind, citys);

            // Each key in "citys" is a city code, and its value, taken as text, is the style name;
            // a missing "citys" object leaves the city table empty.
            JSONObject city_json = cfg.optJSONObject("citys");
            if (city_json != null) {
                Iterator<String> it = city_json.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    citys.put(key, city_json.optString(key));
                }
            }

            HashMap<String, Object> styles = new HashMap<String, Object>();
            styleMap.put(keyKind, styles);

            JSONObject styles_json = cfg.optJSONObject("styles");
            if (styles_json != null) {
                Iterator<String> it = styles_json.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    JSONObject style = styles_json.optJSONObject(key);
                    if (style != null) {
                        HashMap<String, Object> style_map = new HashMap<String, Object>();
                        // Only a DEFAULT_KEY load builds "hot" lists; other kinds keep only
                        // scenes.
                        if (keyKind.equals(DEFAULT_KEY)) {
                            JSONArray hot = style.optJSONArray("hot");
                            if (hot != null && hot.length() > 0) {
                                ArrayList<HashMap<String, String>> hot_ret = new ArrayList<HashMap<String, String>>();
                                for (int i = 0; i < hot.length(); ++i) {
                                    JSONObject obj = hot.optJSONObject(i);
                                    if (obj != null) {
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("title", obj.optString("title"));
                                        obj.optString("title");
                                        // Unknown icon names fall back to the DEFAULT_KEY icon.
                                        // For example, under AroundSearchConfig icon "hot_ktv"
                                        // stores the ktv drawable id and "foo" stores the wangba
                                        // drawable id.
                                        Integer icon_num = iconIds.get(obj.optString("icon"));
                                        if (icon_num == null) {
                                            icon_num = iconIds.get(DEFAULT_KEY);
                                        }

                                        // Concatenation stores the id as decimal text; when
                                        // neither the name nor DEFAULT_KEY is in iconIds, the
                                        // stored text is "null".
                                        map.put("icon", icon_num + "");
                                        hot_ret.add(map);
                                    }
                                }

                                style_map.put("hot", hot_ret);
                            }
                        }

                        JSONArray scene = style.optJSONArray("scene");
                        // An empty or missing array adds no key at all, so readers get null rather
                        // than an empty list.
                        if (scene != null && scene.length() > 0) {
                            ArrayList<HashMap<String, Object>> scene_ret = new ArrayList<HashMap<String, Object>>();
                            for (int i = 0; i < scene.length(); ++i) {
                                JSONObject obj = scene.optJSONObject(i);
                                if (obj != null) {
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    JSONObject pri_json = obj.optJSONObject("primary");
                                    if (pri_json != null) {
                                        HashMap<String, String> pri = new HashMap<String, String>();
                                        pri.put("title", pri_json.optString("title"));
                                        Integer icon_num = iconIds.get(pri_json.optString("icon"));
                                        if (icon_num == null) {
                                            icon_num = iconIds.get(DEFAULT_KEY);
                                        }

                                        pri.put("icon", icon_num + "");

                                        // A color is added only for a name known to colorIds,
                                        // stored as the color resource id in text; unknown names
                                        // leave the key out.
                                        Integer colorId = colorIds.get(pri_json.optString("color"));
                                        if (colorId != null) {
                                            pri.put("color", colorId.toString());
                                        }
                                        map.put("primary", pri);
                                    }

                                    // optJSONArray returns null when "secondary" is absent or not
                                    // an array, and the scene then has no "secondary" key.
                                    JSONArray sec_json = obj.optJSONArray("secondary");
                                    if (sec_json != null) {
                                        ArrayList<HashMap<String, String>> sec = new ArrayList<HashMap<String, String>>();
                                        for (int j = 0; j < sec_json.length(); ++j) {
                                            HashMap<String, String> sec_item = new HashMap<String, String>(2);
                                            JSONObject sec_json_obj = sec_json.optJSONObject(j);
                                            if (sec_json_obj != null) {
                                                sec_item.put("title", sec_json_obj.optString("title"));
                                                sec_item.put("style", sec_json_obj.optString("style"));
                                            } else {
                                                // A non-object entry is taken as plain title text;
                                                // one that yields no text still adds an empty map,
                                                // so the list keeps the array's length and order.
                                                String sec_title = sec_json.optString(j, null);
                                                if (sec_title != null) {
                                                    sec_item.put("title", sec_title);
                                                }
                                            }

                                            sec.add(sec_item);
                                        }

                                        map.put("secondary", sec);
                                    }

                                    scene_ret.add(map);
                                }
                            }

                            style_map.put("scene", scene_ret);
                        }
                        // Every object-valued style is stored, even one with no hot or scene list;
                        // styles whose value is not an object are skipped.
                        styles.put(key, style_map);
                    }
                }
            }
        }
    }

    private void initColors() {
        colorIds.put("secondary_red", R.color.poi_scene_secondary_red);
        colorIds.put("blue", R.color.poi_scene_primary_blue);
        colorIds.put("green", R.color.poi_scene_primary_green);
        colorIds.put("orange", R.color.poi_scene_primary_orange);
        colorIds.put("pink", R.color.poi_scene_primary_pink);
    }
}
