/*
 * Groups the string keys that name entries in Android Bundles exchanged with the navigation
 * engine, with one nested class per kind of data. Keys that several groups share come from private
 * constants, so PtKeys, SearchKeys and PoiSearchKeys all resolve to the same "ptx" and "pty"
 * entries. A Bundle filled through one group can therefore be read through another. All values are
 * compile-time String constants, so they are inlined into every caller, and a changed value only
 * takes effect once those callers are recompiled.
 */
package com.baidu.navi;

public class ExtraKeys {

    /**
     * These are the single source for keys reused across groups, so editing one changes every
     * group that refers to it at once.
     */
    private static final String PT_X_KEY = "ptx";
    private static final String PT_Y_KEY = "pty";
    private static final String KEYWORD_KEY = "keyword";
    private static final String CITY_ID_KEY = "cityid";

    /**
     * 算路方式
     */
    public class RoutePlanKeys {
        /**
         * NaviSession.calcRoute puts the int route calculation mode under this key before asking
         * NavEngine to calculate a route.
         */
        public static final String ROUTE_PLAN_MODE = "routeplanmode";
    }

    /**
     * 地图中心点
     */
    public class PtKeys {
        public static final String PT_X = PT_X_KEY;
        public static final String PT_Y = PT_Y_KEY;
    }

    /**
     * 途经点地址列表
     */
    public class RouteNodeKeys {
        /**
         * 途经点类型值
         */
        public static final String NODE_TYPE = "nodetype";
        /**
         * 个数
         */
        public static final String SIZE = "size";
        /**
         * POI名称
         */
        public static final String POI_NAME_ARR = "poinamearr";
        /**
         * 地址信息
         */
        public static final String POI_ADDR_ARR = "poiaddrarr";
        /**
         * 地理点坐标X
         */
        public static final String PT_X_ARR = "ptxarr";
        /**
         * 地理点坐标Y
         */
        public static final String PT_Y_ARR = "ptyarr";
    }

    /**
     * Shares "nodetype" and "size" with RouteNodeKeys, so both lists cannot sit in one Bundle
     * without overwriting each other's type and count.
     */
    public class CityNodeKeys {
        /**
         * 途经点类型值
         */
        public static final String NODE_TYPE = "nodetype";
        /**
         * 城市个数
         */
        public static final String SIZE = "size";
        /**
         * 城市名称
         */
        public static final String CITY_NAME_ARR = "citynamearr";
        public static final String CITY_ID_ARR = "cityidarr";
        public static final String CUR_CITY_NAME = "curcityname";
        public static final String KEYWORD = KEYWORD_KEY;
    }

    /**
     * Holds exactly the same four keys as PoiSearchKeys; the two class names differ but address
     * identical Bundle entries.
     */
    public class SearchKeys {
        public static final String PT_X = PT_X_KEY;
        public static final String PT_Y = PT_Y_KEY;
        public static final String KEYWORD = KEYWORD_KEY;
        public static final String CITY_ID = CITY_ID_KEY;
    }

    public class PoiSearchKeys {
        public static final String PT_X = PT_X_KEY;
        public static final String PT_Y = PT_Y_KEY;
        public static final String KEYWORD = KEYWORD_KEY;
        public static final String CITY_ID = CITY_ID_KEY;
    }

    public class NaviUpdateKeys {
        /**
         * The literal "updatetype" is also used by AssistKeys and GuideUpdateKeys, so in a shared
         * Bundle these three refer to one entry.
         */
        public static final String UPDATE_TYPE = "updatetype";
        /**
         * 剩余距离
         */
        public static final String DISTANCE = "distance";
        /**
         * 剩余时间
         */
        public static final String TIME = "time";
        /**
         * 剩余距离，剩余时间
         */
        public static final String DISTANCE_AND_TIME = "distanceandtime";
    }

    /**
     * This is the only static nested group here; its keys carry a "hud_" prefix, which keeps them
     * apart from the like-named entries in GuideUpdateKeys.
     */
    public static class HudKeys {

        public static final String HUD_SPEED = "hud_speed";
        public static final String HUD_RESID = "hud_resid";
        public static final String HUD_NEXT_ROAD = "hud_nextroad";
        public static final String HUD_REMAIN_DIST = "hud_remaindist";
        public static final String HUD_TOTAL_DIST = "hud_totaldist";
        public static final String HUD_TOTAL_TIME = "hud_totaltime";
        public static final String HUD_START_DIST = "hud_startdist";
        public static final String HUD_HEAD_ANGLE = "hud_head_angle";
        public static final String HUD_GPS_LOST = "hud_gps_lost";
    }

    public class AssistKeys {
        public static final String UPDATE_TYPE = "updatetype";
        public static final String ASSIST_TYPE = "assisttype";
        /**
         * 速度
         */
        public static final String SPEED = "speed";
    }

    /**
     * 当前位置
     */
    public class PositionKeys {
        public static final String POSITION = "position";
    }

    public class RoadKeys {
        public static final String CUR_ROAD_NAME = "curroadname";
    }

    public class DisplayKeys {
        public static final String SHOW = "bshow";
        public static final String TEXT = "text";
        public static final String SRC_X = "srcx";
        public static final String SRC_Y = "srcy";
        /**
         * Capitalised "ptX" and "ptY" are distinct Bundle keys from the lower-case "ptx" and "pty"
         * in PtKeys, because Bundle keys are case-sensitive; NavEngine reads the capitalised form
         * from coordinate conversion results.
         */
        public static final String PT_X_ALT = "ptX";
        public static final String PT_Y_ALT = "ptY";
        public static final String ADDR = "addr";
        public static final String B_UP_DOWN = "bUpDown";
        public static final String B_LR_SHOW = "bLRShow";
    }

    public class GuideUpdateKeys {
        public static final String UPDATE_TYPE = "updatetype";
        public static final String RESID = "resid";
        public static final String NEXT_ROAD = "nextroad";
        public static final String REMAIN_DIST = "remaindist";
        public static final String TOTAL_DIST = "totaldist";
        public static final String TOTAL_TIME = "totaltime";
        public static final String START_DIST = "startdist";
    }

    public class StatusKeys {

        public static final String STATUS_TYPE = "statustype";

    }

    public class ZoomKeys {
        /**
         * 是否能缩小地图
         */
        public static final String ZOOM_DOWN_ENABLE = "zoomdownenable";
        /**
         * 是否能放大地图
         */
        public static final String ZOOM_UP_ENABLE = "zoomupnable";
    }
}
