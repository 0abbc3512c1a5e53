/*
 * Defines only string constants that tag user actions on the route pages, grouped by travel mode
 * (car, bus, walking) and then by screen area: start and end inputs, shortcuts, map view, detail
 * and result pages, plus search box suggestions and voice input. Each value is its constant's name
 * in lower case, with one exception noted below, so a tag can be found from either form.
 */
package com.baidu.baidumaps.route;

public class StatTags {
    /**
     * The first fourteen car tags, through CAR_SHORTCUTS_VOICE_CLICK, mirror the bus and walking
     * input blocks one for one: a start/end swap, five ways to fill the start, the same five for
     * the end, and three shortcuts.
     */
    public static final String CAR_START_END_SWITCH = "car_start_end_switch";
    public static final String CAR_START_DOWNLIST_CLICK = "car_start_downlist_click";
    public static final String CAR_START_MYLOCATION_CLICK = "car_start_mylocation_click";
    public static final String CAR_START_MAPLOCATION_CLICK = "car_start_maplocation_click";
    public static final String CAR_START_FAVORITE_CLICK = "car_start_favorite_click";
    public static final String CAR_START_VOICE_CLICK = "car_start_voice_click";
    public static final String CAR_END_DOWNLIST_CLICK = "car_end_downlist_click";
    public static final String CAR_END_MYLOCATION_CLICK = "car_end_mylocation_click";
    public static final String CAR_END_MAPLOCATION_CLICK = "car_end_maplocation_click";
    public static final String CAR_END_FAVORITE_CLICK = "car_end_favorite_click";
    public static final String CAR_END_VOICE_CLICK = "car_end_voice_click";
    public static final String CAR_SHORTCUTS_MAPLOCATION_CLICK = "car_shortcuts_maplocation_click";
    public static final String CAR_SHORTCUTS_FAVORITE_CLICK = "car_shortcuts_favorite_click";
    public static final String CAR_SHORTCUTS_VOICE_CLICK = "car_shortcuts_voice_click";
    /**
     * Map view actions for car routes; the car block has a list button here but, unlike the bus
     * and walking blocks, no detail page tags.
     */
    public static final String CAR_MAPVIEW_LIST_CLICK = "car_mapview_list_click";
    public static final String CAR_MAPVIEW_NAV_CLICK = "car_mapview_nav_click";
    public static final String CAR_MAPVIEW_PREV_CLICK = "car_mapview_prev_click";
    public static final String CAR_MAPVIEW_NEXT_CLICK = "car_mapview_next_click";
    /**
     * Car result page actions, including switching the same trip to bus or walking; the bus and
     * walking blocks hold the matching switch tags toward the other two modes.
     */
    public static final String CAR_RESULT_MAPVIEW_CLICK = "car_result_mapview_click";
    public static final String CAR_RESULT_BACKWAY_CLICK = "car_result_backway_click";
    public static final String CAR_RESULT_NAV_CLICK = "car_result_nav_click";
    public static final String CAR_RESULT_NAVSIMULATE_CLICK = "car_result_navsimulate_click";
    public static final String CAR_RESULT_SHARE_CLICK = "car_result_share_click";
    public static final String CAR_RESULT_FAVORITE_CLICK = "car_result_favorite_click";
    public static final String CAR_RESULT_SWITCHTO_BUS = "car_result_switchto_bus";
    public static final String CAR_RESULT_SWITCHTO_FOOT = "car_result_switchto_foot";

    /**
     * Route preference choices on the car result page, with NAV_AVOID_TAB_CLICK, the one tag in
     * this block without the CAR_ prefix, placed among them.
     */
    public static final String CAR_RESULT_TIMELESS_CLICK = "car_result_timeless_click";
    public static final String NAV_AVOID_TAB_CLICK = "nav_avoid_tab_click";
    public static final String CAR_RESULT_ROUTELESS_CLICK = "car_result_routeless_click";
    public static final String CAR_RESULT_NOHIGHWAY_CLICK = "car_result_nohighway_click";

    // 公交路书
    public static final String BUS_START_END_SWITCH = "bus_start_end_switch";
    public static final String BUS_START_DOWNLIST_CLICK = "bus_start_downlist_click";
    public static final String BUS_START_MYLOCATION_CLICK = "bus_start_mylocation_click";
    public static final String BUS_START_MAPLOCATION_CLICK = "bus_start_maplocation_click";
    public static final String BUS_START_FAVORITE_CLICK = "bus_start_favorite_click";
    public static final String BUS_START_VOICE_CLICK = "bus_start_voice_click";
    public static final String BUS_END_DOWNLIST_CLICK = "bus_end_downlist_click";
    public static final String BUS_END_MYLOCATION_CLICK = "bus_end_mylocation_click";
    public static final String BUS_END_MAPLOCATION_CLICK = "bus_end_maplocation_click";
    public static final String BUS_END_FAVORITE_CLICK = "bus_end_favorite_click";
    public static final String BUS_END_VOICE_CLICK = "bus_end_voice_click";
    public static final String BUS_SHORTCUTS_MAPLOCATION_CLICK = "bus_shortcuts_maplocation_click";
    public static final String BUS_SHORTCUTS_FAVORITE_CLICK = "bus_shortcuts_favorite_click";
    public static final String BUS_SHORTCUTS_VOICE_CLICK = "bus_shortcuts_voice_click";
    /**
     * Bus detail page tags; this block files its back-way action under detail, while the car block
     * files it under result.
     */
    public static final String BUS_DETAIL_MAPVIEW_CLICK = "bus_detail_mapview_click";
    public static final String BUS_DETAIL_SHARE_CLICK = "bus_detail_share_click";
    public static final String BUS_DETAIL_BACKWAY_CLICK = "bus_detail_backway_click";
    public static final String BUS_DETAIL_FAVORITE_CLICK = "bus_detail_favorite_click";
    public static final String BUS_RESULT_SWITCHTO_CAR = "bus_result_switchto_car";
    public static final String BUS_RESULT_SWITCHTO_FOOT = "bus_result_switchto_foot";
    /**
     * Of the three modes, only the bus block has an error report tag.
     */
    public static final String BUS_RESULT_ERRORREPORT = "bus_result_errorreport";
    /**
     * The bus map view has previous and next tags but no list tag.
     */
    public static final String BUS_MAPVIEW_PREV_CLICK = "bus_mapview_prev_click";
    public static final String BUS_MAPVIEW_NEXT_CLICK = "bus_mapview_next_click";
    public static final String BUS_RESULT_MAPVIEW_CLICK = "bus_result_mapview_click";
    public static final String BUS_RESULT_LISTEXPAND_CLICK = "bus_result_listexpand_click";
    /**
     * One tag per plan position in the bus result list, first through fifth; there are only five,
     * so a plan at a later position has no tag of its own here.
     */
    public static final String BUS_RESULT_PLAN1_CLICK = "bus_result_plan1_click";
    public static final String BUS_RESULT_PLAN2_CLICK = "bus_result_plan2_click";
    public static final String BUS_RESULT_PLAN3_CLICK = "bus_result_plan3_click";
    public static final String BUS_RESULT_PLAN4_CLICK = "bus_result_plan4_click";
    public static final String BUS_RESULT_PLAN5_CLICK = "bus_result_plan5_click";

    // 步行
    public static final String FOOT_START_END_SWITCH = "foot_start_end_switch";
    public static final String FOOT_START_DOWNLIST_CLICK = "foot_start_downlist_click";
    public static final String FOOT_START_MYLOCATION_CLICK = "foot_start_mylocation_click";
    public static final String FOOT_START_MAPLOCATION_CLICK = "foot_start_maplocation_click";
    public static final String FOOT_START_FAVORITE_CLICK = "foot_start_favorite_click";
    public static final String FOOT_START_VOICE_CLICK = "foot_start_voice_click";
    public static final String FOOT_END_DOWNLIST_CLICK = "foot_end_downlist_click";
    public static final String FOOT_END_MYLOCATION_CLICK = "foot_end_mylocation_click";
    public static final String FOOT_END_MAPLOCATION_CLICK = "foot_end_maplocation_click";
    public static final String FOOT_END_FAVORITE_CLICK = "foot_end_favorite_click";
    public static final String FOOT_END_VOICE_CLICK = "foot_end_voice_click";
    public static final String FOOT_SHORTCUTS_MAPLOCATION_CLICK = "foot_shortcuts_maplocation_click";
    public static final String FOOT_SHORTCUTS_FAVORITE_CLICK = "foot_shortcuts_favorite_click";
    public static final String FOOT_SHORTCUTS_VOICE_CLICK = "foot_shortcuts_voice_click";
    /**
     * Walking is the only mode here with both detail page tags and a map view list tag.
     */
    public static final String FOOT_DETAIL_MAPVIEW_CLICK = "foot_detail_mapview_click";
    public static final String FOOT_DETAIL_SHARE_CLICK = "foot_detail_share_click";
    public static final String FOOT_DETAIL_BACKWAY_CLICK = "foot_detail_backway_click";
    public static final String FOOT_DETAIL_FAVORITE_CLICK = "foot_detail_favorite_click";
    public static final String FOOT_MAPVIEW_LIST_CLICK = "foot_mapview_list_click";
    public static final String FOOT_MAPVIEW_PREV_CLICK = "foot_mapview_prev_click";
    public static final String FOOT_MAPVIEW_NEXT_CLICK = "foot_mapview_next_click";
    public static final String FOOT_RESULT_SWITCHTO_BUS = "foot_result_switchto_bus";
    public static final String FOOT_RESULT_SWITCHTO_CAR = "foot_result_switchto_car";

    // 大搜索框相关
    public static final String ROUTE_PAGE_ENTER = "route_page_ente";

    public static final String VOICESEARCH_ROUTE_ST_START = "voicesearch_route_st_start"; // 语音输入检索起点
    public static final String VOICESEARCH_ROUTE_EN_START = "voicesearch_route_en_start"; // 语音输入检索终点

    /**
     * Suggestion picks are split by mode and by field, six tags in all, while the voice search
     * tags above are split by field only.
     */
    public static final String SUG_BUS_ST_CLICK = "sug_bus_st_click"; // 大搜索框 公交 起点 推荐点击
    public static final String SUG_BUS_EN_CLICK = "sug_bus_en_click"; // 大搜索框 公交 终点 推荐点击
    public static final String SUG_CAR_ST_CLICK = "sug_car_st_click"; // 大搜索框 驾车 起点 推荐点击
    public static final String SUG_CAR_EN_CLICK = "sug_car_en_click"; // 大搜索框 驾车 终点 推荐点击
    public static final String SUG_FOOT_ST_CLICK = "sug_foot_st_click"; // 大搜索框 步行 起点 推荐点击
    public static final String SUG_FOOT_EN_CLICK = "sug_foot_en_click"; // 大搜索框 步行 终点 推荐点击
}
