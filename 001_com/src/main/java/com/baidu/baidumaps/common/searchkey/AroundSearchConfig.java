/*
 * Serves the around-search icon configuration parsed from AroundSearchKey.dat in the cache
 * directory, stored under the key "default". Its KeyConfig constructor runs initMaps, which fills
 * the icon table and points the shared cityMap and styleMap at this class's own maps, then loads
 * and parses the file under lock. Lookups map a city code to a style name, fall back to
 * "style_default" for unlisted cities, and return that style's "hot" or "scene" lists. Travel and
 * taxi city codes come from string-array resources instead of the file.
 */
package com.baidu.baidumaps.common.searchkey;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.BaiduMap.fute.R;
import com.baidu.platform.comapi.SdkBootstrap;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 周边搜索底部图标配置类
 *
 */
public class AroundSearchConfig extends KeyConfig {
    public static final String TRAVEL = "travel";
    /**
     * Equal to DEFAULT_KEY, so KeyConfig.parseConfig also builds the "hot" lists for this
     * configuration.
     */
    private final static String DEFAULT_KEY2 = DEFAULT_KEY;
    private final static String FILE_NAME = "/AroundSearchKey.dat";




    private static AroundSearchConfig instance = null;
    /**
     * These fields have no initializers because initMaps assigns them inside the superclass
     * constructor, before this class's field initializers run; an initializer here would replace
     * the loaded maps with empty ones.
     */
    private HashMap<String, HashMap<String, String>> citysNearby;
    private HashMap<String, HashMap<String, Object>> styleMap2;
    private AroundSearchConfig() {
        super(DEFAULT_KEY2, FILE_NAME);
    }


    public static AroundSearchConfig getInstance() {
        if (instance == null) {
            instance = new AroundSearchConfig();
        }

        return instance;
    }

    /**
     * Called from the KeyConfig constructor before initColors and loadFile, so icons must be
     * registered here for parseConfig to resolve icon names.
     */
    @Override
    public void initMaps() {
        initIcons();

        citysNearby = new HashMap<String, HashMap<String, String>>();
        styleMap2 = new HashMap<String, HashMap<String, Object>>();

        // This aliasing makes parseConfig's writes to cityMap and styleMap land in the maps that
        // findStyle reads.
        cityMap = citysNearby;
        styleMap = styleMap2;
    }

    private void initIcons() {
        // The DEFAULT_KEY entry is the fallback icon that parseConfig uses for any icon name not
        // in this table.
        iconIds.put(DEFAULT_KEY, R.drawable.wangba);
        iconIds.put("hot_chaoshi", R.drawable.mall);
        iconIds.put("hot_dache", R.drawable.taxi);
        iconIds.put("hot_dianyingyuan", R.drawable.cinema);
        iconIds.put("hot_gongjiaozhan", R.drawable.bus);
        iconIds.put("hot_jingdian", R.drawable.scenic);
        iconIds.put("hot_jiudian", R.drawable.hotel);
        iconIds.put("hot_jiuba", R.drawable.bar);
        iconIds.put("hot_kafeiting", R.drawable.cafe);
        iconIds.put("hot_ktv", R.drawable.ktv);
        iconIds.put("hot_liren", R.drawable.salon);
        iconIds.put("hot_meishi", R.drawable.dinner);
        iconIds.put("hot_tuangou", R.drawable.group);
        iconIds.put("hot_yinhang", R.drawable.bank);
        iconIds.put("hot_youhui", R.drawable.discount);
        iconIds.put("hot_wangba", R.drawable.cybercafe);
        iconIds.put("hot_waimai", R.drawable.takeout);
        iconIds.put("hot_ditietu", R.drawable.subway);
        iconIds.put("hot_bangdantuijian", R.drawable.theme);
        iconIds.put("hot_xiyu", R.drawable.bath);

        iconIds.put("xiuxianyule", R.drawable.main_map_drawer_icon_poi_scene_xiuxianyule);
        iconIds.put("jiaotongsheshi", R.drawable.main_map_drawer_icon_poi_scene_jiaotongsheshi);
        iconIds.put("jiudian", R.drawable.main_map_drawer_icon_poi_scene_jiudian);
        iconIds.put("meishi", R.drawable.main_map_drawer_icon_poi_scene_meishi);
        iconIds.put("shenghuofuwu", R.drawable.main_map_drawer_icon_poi_scene_shenghuofuwu);
        iconIds.put("recommand", R.drawable.main_map_drawer_icon_poi_tour_recommand);

    }

    // 旅游推荐城市编码
    public HashMap<String, String> getTravelCities() {
        // Each code from the resource array becomes a key with an empty value, so callers test
        // membership with containsKey; without a context the map is empty.
        Context context = SdkBootstrap.getContext();
        HashMap<String, String> travels = new HashMap<String, String>();
        if (context != null) {
            String[] travelcodes = context.getResources().getStringArray(R.array.travel_recommend_citycode);
            for (int i=0;i<travelcodes.length;++i) {
                travels.put(travelcodes[i], "");
            }

            return travels;
        } else {
            return travels;
        }
    }

    public boolean isTaxiCity(String cityCode) {
        boolean has = false;
        // Linear scan for an exact text match against the taxi_citycode resource array; a null or
        // empty code, or a missing context, gives false.
        if (!TextUtils.isEmpty(cityCode)) {
            Context context = SdkBootstrap.getContext();
            String[] taxicodes = null;
            if (context != null) {
                taxicodes = context.getResources().getStringArray(R.array.taxi_citycode);
            }

            if ((taxicodes != null) && (taxicodes.length > 0)) {
                for (int i = 0; i < taxicodes.length; ++i) {
                    if (TextUtils.equals(cityCode, taxicodes[i])) {
                        return true;
                    }
                }
            }
        }
        return has;
    }

    /**
     * Looks up the city's style name under DEFAULT_KEY and returns that style; cities that are not
     * listed get "style_default". A listed city whose style name has no style entry gets null,
     * with no fallback. For example, with citys {"131":"style_a"}, "131" returns style_a and "289"
     * returns style_default. A null cityId returns null before the lock is taken.
     */
    private HashMap<String, Object> findStyle(String cityId, boolean isTaxiOn) {
        HashMap<String, Object> result = null;
        if (cityId == null) {
            return result;
        }

        // Taking the lock keeps this lookup from interleaving with loading, which also runs under
        // the lock.
        synchronized (lock) {
            HashMap<String, String> citys_nearby = citysNearby.get(DEFAULT_KEY2);
            HashMap<String, Object> styles_nearby = styleMap2.get(DEFAULT_KEY2);
            String styleName = null;
            if (citys_nearby != null) {
                styleName = citys_nearby.get(cityId);
            }

            if (styleName != null) {
                if (styles_nearby != null) {
                    result = (HashMap<String, Object>) styles_nearby.get(styleName);
                }
            } else {
                if (styles_nearby != null) {
                    result = (HashMap<String, Object>) styles_nearby.get("style_default");
                }
            }
        }
        return result;
    }

    /**
     * Each item maps "title" to text and "icon" to a drawable id written as decimal text; returns
     * null when no style matches or the style has no non-empty hot array.
     */
    public ArrayList<HashMap<String, String>> getHotItems(String cityId) {
        ArrayList<HashMap<String, String>> result = null;
        HashMap<String, Object> style = findStyle(cityId, true);
        if (style != null) {
            result = (ArrayList<HashMap<String, String>>) style.get("hot");
        }
        return result;
    }

    /**
     * Each scene map may hold "primary" (title, icon and an optional color id) and "secondary" (a
     * list of title/style maps), as parseConfig builds them; returns null when no style matches or
     * it has no non-empty scene array.
     */
    public ArrayList<HashMap<String, Object>> getSceneItems(String cityId) {
        ArrayList<HashMap<String, Object>> result = null;
        HashMap<String, Object> style = findStyle(cityId, true);
        if (style != null) {
            result = (ArrayList<HashMap<String, Object>>) style.get("scene");
        }
        return result;
    }

    /**
     * Drops the cached singleton, so the next getInstance builds a new one and rereads the file;
     * code still holding the old instance keeps using it.
     */
    @Override
    public void clearInstance() {
        instance = null;
    }

}
