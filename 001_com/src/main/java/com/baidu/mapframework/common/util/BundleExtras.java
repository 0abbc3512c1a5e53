/*
 * Holds the string keys that screens use to put and read bundle extras; a sender and a receiver
 * match only when both use the same constant.
 */
package com.baidu.mapframework.common.util;

public class BundleExtras {
    /**
     * Three theme map keys for description, creator and attention count; the other theme map keys
     * sit at the end of the class.
     */
    public static final String EXTRA_THEME_MAP_DESC = "com.baidu.BaiduMap.THEME_MAP_BUNDLE_DESC";
    public static final String EXTRA_THEME_MAP_CREATE_BY = "com.baidu.BaiduMap.THEME_MAP_BUNDLE_CREATEBY";
    public static final String EXTRA_THEME_MAP_ATT_NUM = "com.baidu.BaiduMap.THEME_MAP_BUNDLE_ATTNUM";

    /**
     * Two keys for my-location data, one for happiness and one for detail, each with the common
     * package-style prefix and a BUNDLE suffix.
     */
    public static final String EXTRA_MY_LOCATION_HAPPINESS = "com.baidu.BaiduMap.MY_LOCATION_HAPPINESS_BUNDLE";
    public static final String EXTRA_MY_LOCATION_DETAIL = "com.baidu.BaiduMap.MY_LOCATION_DETAIL_BUNDLE";

    /**
     * Tour keys cover the category, page size, category rid and title, so a tour list screen can
     * be rebuilt from the bundle.
     */
    public static final String EXTRA_TOUR_CATEGORY = "com.baidu.BaiduMap.TOUR_CATEGORY_BUNDLE";
    public static final String EXTRA_TOUR_RESULT_COUNT_PER_PAGE = "com.baidu.BaiduMap.TOUR_RESULT_COUNT_PER_PAGE_BUNDLE";
    public static final String EXTRA_TOUR_CATEGORY_RID = "com.baidu.BaiduMap.TOUR_CATEGORY_RID_BUNDLE";
    public static final String EXTRA_TOUR_CATEGORY_TITLE = "com.baidu.BaiduMap.TOUR_CATEGORY_TITLE_BUNDLE";

    /**
     * The text "ADDFREIND" in the add-friend value differs from the constant's name, so readers
     * must use the constant, not a retyped string.
     */
    public static final String EXTRA_DESTINATION_SELECT = "com.baidu.BaiduMap.DESTINATION_SELECT_BUNDLE";
    public static final String EXTRA_ADD_FRIEND = "com.baidu.BaiduMap.ADDFREIND_BUNDLE";
    public static final String EXTRA_MODIFY_NAME = "com.baidu.BaiduMap.MODIFYNAME_BUNDLE";

    public static final String EXTRA_SHARE_LOCATION_MAP = "com.baidu.BaiduMap.EXTRA_SHARE_LOCATION_MAP_BUNDLE";
    
    /**
     * Unlike most keys here, this value has no package-style prefix; it is the bare text
     * extra_webapp_url.
     */
    public static final String EXTRA_WEBAPP_URL = "extra_webapp_url";
    
    public static final String EXTRA_SEARCH = "com.baidu.BaiduMap.SEARCH_BUNDLE";
    public static final String EXTRA_NEARBY = "com.baidu.BaiduMap.NEARBY_BUNDLE";
    
    public static final String EXTRA_POI = "com.baidu.BaiduMap.POI_BUNDLE";

    /**
     * Navigation keys for the search itself, its JSON form, and the bus and car results.
     */
    public static final String EXTRA_NAV_SEARCH = "com.baidu.BaiduMap.NAV_SEARCH_BUNDLE";
    public static final String EXTRA_NAV_SEARCH_JSON = "com.baidu.BaiduMap.EXTRA_NAVSEARCH_JSON_BUNDLE";
    public static final String EXTRA_NAV_BUS_RESULT = "com.baidu.BaiduMap.NAV_BUS_RESULT_BUNDLE";
    public static final String EXTRA_NAV_CAR_RESULT = "com.baidu.BaiduMap.NAV_CAR_RESULT_BUNDLE";

    /**
     * General screen keys: map, favorites, favorite selection, local search, AR and ITS detail.
     */
    public static final String EXTRA_MAP = "com.baidu.BaiduMap.MAP_BUNDLE";
    public static final String EXTRA_FAV = "com.baidu.BaiduMap.FAV_BUNDLE";
    public static final String EXTRA_FAV_SELECT = "com.baidu.BaiduMap.FAV_SELECT_BUNDLE";
    public static final String EXTRA_LOCAL_SEARCH = "com.baidu.BaiduMap.LS_BUNDLE";
    public static final String EXTRA_AR = "com.baidu.BaiduMap.AR_BUNDLE";
    public static final String EXTRA_ITS_DETAIL = "com.baidu.BaiduMap.ITSDETAIL_BUNDLE";
    
    public static final String EXTRA_INDOOR = "com.baidu.BaiduMap.INDOOR_BUNDLE";
	public static final String EXTRA_LOCAL_MAP = "com.baidu.BaiduMap.LOCAL_MAP_BUNDLE";
	
    //personal info center
    public static final String EXTRA_USER_CENTER = "com.baidu.BaiduMap.USER_CENTER_BUNDLE";
    public static final String EXTRA_USER_CENTER_MY_JF = "com.baidu.BaiduMap.USER_CENTER_MYJF_BUNDLE";
    public static final String EXTRA_USER_CENTER_JF_RULE = "com.baidu.BaiduMap.USER_CENTER_JFRULE_BUNDLE";
    public static final String EXTRA_USER_CENTER_JF_EXCHANGE = "com.baidu.BaiduMap.USER_CENTER_JFEXCHANGE_BUNDLE";

    /**
     * Both message-center constants hold the same text, so a value stored under either one is read
     * back under the other.
     */
    public static final String EXTRA_USER_CENTER_MSG_CENTER = "com.baidu.BaiduMap.USER_CENTER_MSG_CENTER_BUNDLE";
    public static final String EXTRA_USER_CENTER_MSG_CENTER_2 = "com.baidu.BaiduMap.USER_CENTER_MSG_CENTER_BUNDLE";
	
    /**
     * The order key belongs to the personal info center group above.
     */
    public static final String EXTRA_USER_CENTER_ORDER = "com.baidu.BaiduMap.USER_CENTER_ORDER_BUNDLE";
    
    public static final String EXTRA_STREETSCAPE_RECOMMEND = "com.baidu.BaiduMap.STREETSCAPE_RECOMMAND_BUNDLE";
    
    //theme map
    public static final String EXTRA_THEME_MAP_BUNDLE = "com.baidu.BaiduMap.THEME_MAP_BUNDLE_BUNDLE";
    public static final String EXTRA_THEME_MAP_THEME_ID = "com.baidu.BaiduMap.THEME_MAP_BUNDLE_THEMEID";
    public static final String EXTRA_THEME_MAP_TITLE = "com.baidu.BaiduMap.THEME_MAP_BUNDLE_TITLE";
}
