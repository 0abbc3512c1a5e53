/*
 * Defines the string keys that search, place-detail and list screens use to pass values through
 * bundles. The nested BackExtras class keeps the keys for returning to a previous search apart
 * from the rest. Key text mixes lowercase, camelCase, PascalCase and snake_case, and bundle
 * lookups are case-sensitive, so callers must use the constants rather than retyped strings.
 */
package com.baidu.mapframework.common.util;

public class SearchExtras {
    public static final String EXTRA_POI_STYLE = "poiStyle";

    /**
     * ExtParams is PascalCase while placename and placerate are all lowercase, so the spelling of
     * a key cannot be guessed from its neighbours.
     */
    public static final String EXTRA_EXT_PARAMS = "ExtParams";
    public static final String EXTRA_PLACE_NAME = "placename";
    public static final String EXTRA_PLACE_RATE = "placerate";

    public static final String EXTRA_PRICE = "price";
    public static final String EXTRA_STRATEGY = "strategy"; // 策略型搜索

    /**
     * Query id and uid travel as the short lowercase keys qid and uid.
     */
    public static final String EXTRA_QID = "qid";
    public static final String EXTRA_UID = "uid";

    /**
     * POI name, address and telephone keys, used together for a single place entry.
     */
    public static final String EXTRA_POI_NAME = "poi_name";
    public static final String EXTRA_POI_ADDR = "poi_addr";
    public static final String EXTRA_TEL = "tel";

    /**
     * Flags about where a detail screen was opened from and what it shows; the have-fav value is
     * spelled havafav.
     */
    public static final String EXTRA_MARK_BACK = "mark_back";
    public static final String EXTRA_FROM_FAV = "fromfav";
    public static final String EXTRA_HAVE_FAV = "havafav";
    public static final String EXTRA_IS_POI_LIST = "ispoilist";
    /**
     * IsMyLoc starts with capitals, unlike the lowercase flags around it.
     */
    public static final String EXTRA_IS_MY_LOC = "IsMyLoc";
    public static final String EXTRA_POI_INDEX = "poiindex";
    public static final String EXTRA_AR_MODE = "arMode";
    public static final String EXTRA_SUBWAY = "subway";

    public static final String EXTRA_POI_TYPE = "poitype"; // POI 类型
    public static final String EXTRA_FROM_SEARCH = "fromsearch"; // 从检索来
    public static final String EXTRA_FROM_JSON = "fromjson"; // 从json来
    public static final String EXTRA_FROM_THEME_MAP = "fromthememap"; // 从主题地图来
    public static final String EXTRA_FROM_TRAVEL = "fromtravel";

    /**
     * Deep-data type and colour keys for a POI, followed by the search key and the favorite's POI
     * name.
     */
    public static final String EXTRA_POI_DEEP_TYPE = "poideeptype";
    public static final String EXTRA_POI_DEEP_COLOR = "poideepcolor";
    public static final String EXTRA_SEARCH_KEY = "SearchKey";
    public static final String EXTRA_FAV_POI_NAME = "FavPoiName";

    public static final String EXTRA_IS_VOICE_SEARCH = "IsVoiceSearch";

    /**
     * Keys for event and place details, from access flag and comment count to ITS event title,
     * times and detail text.
     */
    public static final String EXTRA_ACC_FLAG = "AccFlag";
    public static final String EXTRA_COMMENT_NUM = "CommentNum";
    public static final String EXTRA_IMAGE_URL = "ImageUrl";
    public static final String EXTRA_ITS_EVENT_TITLE = "ItsEventTitle";
    public static final String EXTRA_ITS_EVENT_START_TIME = "ItsEventStartTime";
    public static final String EXTRA_ITS_EVENT_END_TIME = "ItsEventEndTime";
    public static final String EXTRA_ITS_EVENT_DETAIL = "ItsEventDetail";
    public static final String EXTRA_PLACE_TITLE = "PlaceTitle";
    public static final String EXTRA_T = "t";

    /**
     * Theme map POI data is passed as JSON text under this key.
     */
    public static final String EXTRA_THEME_MAP_POI_JSON = "thememappoijson";

    public static final String EXTRA_SUBWAY_FROM = "SubwayFrom";

    /**
     * Keys that tell a search whether it came from a POI, what the org key was, and whether it was
     * forced.
     */
    public static final String EXTRA_IS_FROM_OR_POI = "IsFromOrPoi";
    public static final String EXTRA_ORIGIN_KEY = "OriginKey";
    public static final String EXTRA_IS_FORCE_SEARCH = "IsForceSearch";
    public static final String EXTRA_PLACE_TYPE = "PlaceType";

    /**
     * A bounded map search carries a flag plus the org search center as separate x and y keys in
     * snake_case.
     */
    public static final String EXTRA_IS_MAP_BOUND_SEARCH = "IsMapBoundSearch";
    public static final String EXTRA_ORG_SEARCH_CENTER_X = "org_search_center_x";
    public static final String EXTRA_ORG_SEARCH_CENTER_Y = "org_search_center_y";

    /**
     * Mini-map origin is a flag with its title under a separate key.
     */
    public static final String EXTRA_IS_FROM_MINI_MAP = "is_from_mini_map";

    public static final String EXTRA_MINI_MAP_TITLE = "mini_map_title";

    public static final String EXTRA_IS_FROM_NEARBY = "is_from_nearby";

    public static final String EXTRA_IS_NEARBY_SEARCH = "isNearbySearch";

    public static final String EXTRA_FROM_OPENAPI = "from_openapi";

    public static final String EXTRA_IS_FROM_LIST_RECOMMEND_DETAILS = "is_from_listRecommendDetails";
    
    /**
     * Reached as SearchExtras.BackExtras; each value starts with Back or IsBack, so none clashes
     * with an outer key such as SearchType.
     */
    public static class BackExtras {
        public static final String EXTRA_IS_BACK_ENABLE = "IsBackEnable"; // 是否回到上一个搜索
        public static final String EXTRA_BACK_FROM_SEARCH = "BackFromSearch";
        public static final String EXTRA_BACK_FROM_JSON = "BackFromJson";
        public static final String EXTRA_BACK_SEARCH_TYPE = "BackSearchType";
        public static final String EXTRA_BACK_POI_INDEX = "BackPoiIndex";
        public static final String EXTRA_BACK_POI_UID = "BackPoiUid";
    }

    /**
     * Deep-data keys all begin with poideep or placedeep in lowercase, covering abbreviation,
     * terminal, first, last and exit details.
     */
    public static final String EXTRA_POI_DEEP_ABBR = "poideepabbr";
    public static final String EXTRA_POI_DEEP_TERMINAL = "poideepterminal";
    public static final String EXTRA_POI_DEEP_FIRST = "poideepfirst";
    public static final String EXTRA_POI_DEEP_LAST = "poideeplast";
    public static final String EXTRA_POI_DEEP_EXIT_NAME = "poideepexitname";
    public static final String EXTRA_POI_DEEP_EXIT_ROUND = "poideepexitround";

    /**
     * Title and value keys come in pairs, each with a matching link key.
     */
    public static final String EXTRA_POI_DEEP_TITLE_LINK = "poideeptitlelink";
    public static final String EXTRA_POI_DEEP_VALUE_LINK = "poideepvaluelink";
    public static final String EXTRA_POI_DEEP_TITLE = "poideeptitle";
    public static final String EXTRA_POI_DEEP_VALUE = "poideepvalue";
    public static final String EXTRA_PLACE_DEEP_URL = "placedeepurl";

    public static final String EXTRA_GROUPON_WEBAPP_URL = "groupon_webapp_url";

    /**
     * Filter state is stored as indexes for distance, sort and type, with separate one-level and
     * two-level type indexes.
     */
    public static final String EXTRA_DISTANCE_INDEX = "DistanceIndex";
    public static final String EXTRA_SORT_INDEX = "SortIndex";
    public static final String EXTRA_TYPE_INDEX = "TypeIndex";
    public static final String EXTRA_TYPE_ONE_LEVEL_INDEX = "TypeOneLevelIndex";
    public static final String EXTRA_TYPE_TWO_LEVEL_INDEX = "TypeTwoLevelIndex";

    /**
     * Flags naming the screen a search came from, plus JSON data and the favorite key.
     */
    public static final String EXTRA_SAVE_STATE = "SaveState";
    public static final String EXTRA_FROM_MAP = "FromMap";
    public static final String EXTRA_FROM_GEO = "FromGeo";
    public static final String EXTRA_FROM_BUSLINE = "FromBusline";
    public static final String EXTRA_FROM_POI_LIST = "FromPoiList";
    public static final String EXTRA_IS_ADDR = "IsAddr";
    public static final String EXTRA_JSON_DATA = "JsonData";
    public static final String EXTRA_SEARCH_FROM = "SearchFrom"; // 搜索来源
    public static final String EXTRA_FAV_KEY = "FavKey"; // 收藏夹
    
    /**
     * Result, type and page keys identify which page of which search result is shown.
     */
    public static final String EXTRA_RESULT_KEY = "ResultKey";
    public static final String EXTRA_SEARCH_TYPE = "SearchType";
    public static final String EXTRA_PAGE_INDEX = "PageIndex";
    /**
     * Map bounds travel as four values: left-bottom x and y, then right-top x and y.
     */
    public static final String EXTRA_LEFT_BOTTOM_X = "LeftBottomPtX";
    public static final String EXTRA_LEFT_BOTTOM_Y = "LeftBottomPtY";
    public static final String EXTRA_RIGHT_TOP_X = "RightTopPtX";
    public static final String EXTRA_RIGHT_TOP_Y = "RightTopPtY";
    /**
     * Map level and a nearby name sit beside the bounds so a bounded search can be repeated.
     */
    public static final String EXTRA_MAP_LEVEL = "MapLevel";
    public static final String EXTRA_NEAR_BY_NAME = "NearByName";
    /**
     * Center, location and POI coordinates each use an x key and a y key.
     */
    public static final String EXTRA_CENTER_X = "CenterPtX";
    public static final String EXTRA_CENTER_Y = "CenterPtY";
    public static final String EXTRA_LOC_X = "LocX";
    public static final String EXTRA_LOC_Y = "LocY";
    public static final String EXTRA_POI_X = "poiX";
    public static final String EXTRA_POI_Y = "poiY";
    /**
     * Distance, pano, indoor pano and search radius keys carry single values for one place or
     * search.
     */
    public static final String EXTRA_DISTANCE = "distance";
    public static final String EXTRA_PANO = "pano";
    public static final String EXTRA_INDOOR_PANO = "indoor_pano";
    public static final String EXTRA_SEARCH_RADIUS = "SearchRadius";
    /**
     * City id and location city id are separate keys, so the searched city and the current
     * location's city can differ.
     */
    public static final String EXTRA_CITY_ID = "CityId";
    public static final String EXTRA_LOC_CITY_ID = "LocCityId";
    public static final String EXTRA_CITY_NAME = "CityName";

    /**
     * Node keys carry a type with start and end names.
     */
    public static final String EXTRA_NODE_TYPE = "nodeType";
    public static final String EXTRA_NODE_START_NAME = "nodeStartName";
    public static final String EXTRA_NODE_END_NAME = "nodeEndName";
}
