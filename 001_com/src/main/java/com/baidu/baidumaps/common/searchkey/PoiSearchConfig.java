/*
 * Serves POI search scene configuration parsed from PoiSearchKey.dat under the key "poi_default".
 * Because that key is not DEFAULT_KEY, parsing builds only "scene" lists, and since this class
 * registers no icons, every parsed icon is stored as the text "null". Lookups map a city code to a
 * style name, defaulting to "style_default".
 */
package com.baidu.baidumaps.common.searchkey;

import java.util.ArrayList;
import java.util.HashMap;

public class PoiSearchConfig extends KeyConfig {
    private final static String POI_KEY = "poi_default";

    private final static String FILE_NAME = "/PoiSearchKey.dat";



    private static PoiSearchConfig instance = null;

    /**
     * No initializers, because initMaps assigns these during the superclass constructor and an
     * initializer would replace the loaded maps.
     */
    private HashMap<String, HashMap<String, String>> poiCitys;

    private HashMap<String, HashMap<String, Object>> poiStyles;

    public PoiSearchConfig() {
        super(POI_KEY, FILE_NAME);
    }

    public static PoiSearchConfig getInstance() {
        if (instance == null) {
            instance = new PoiSearchConfig();
        }
        return instance;
    }

    @Override
    public void initMaps() {
        poiCitys = new HashMap<String, HashMap<String, String>>();
        poiStyles = new HashMap<String, HashMap<String, Object>>();

        cityMap = poiCitys;
        styleMap = poiStyles;
    }

    /**
     * Same lookup as in AroundSearchConfig but under POI_KEY: listed cities get their named style,
     * unlisted ones get "style_default", and a null cityId gets null.
     */
    private HashMap<String, Object> findStyle(String cityId, boolean isTaxiOn) {
        HashMap<String, Object> result = null;
        if (cityId == null) {
            return result;
        }

        synchronized (lock) {
            HashMap<String, String> citys_poi = poiCitys.get(POI_KEY);
            HashMap<String, Object> styles_poi = poiStyles.get(POI_KEY);
            String styleName = null;
            if (citys_poi != null) {
                styleName = citys_poi.get(cityId);
            }

            if (styleName != null) {
                if (styles_poi != null) {
                    result = (HashMap<String, Object>) styles_poi.get(styleName);
                }
            } else {
                if (styles_poi != null) {
                    result = (HashMap<String, Object>) styles_poi.get("style_default");
                }
            }
        }
        return result;
    }

    /**
     * Returns null when no style matches or the style has no non-empty scene list.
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
     * The next getInstance builds a new instance and rereads the file.
     */
    @Override
    public void clearInstance() {
        instance = null;
    }

}
