/*
 * Defines the string constants used as event names and parameter names by the navigation
 * statistics, plus the base URL for the route-duration report. NaviStatistics passes these strings
 * unchanged to StatisticsManager through recordBehaviour and recordBehaviourWithParam, so editing
 * a value changes the name reported for that event. Most event values are the constant's name in
 * lower case, with a few mixed-case exceptions. Constants are grouped by screen or feature:
 * navigation page, demo page, route description, settings, TTS download, nearby search, offline
 * resources, durations, route calculation, compass and scale. URL_ROUTE_BASE ends in a time query
 * parameter, so pingServer appends the navigation seconds directly after it.
 */
package com.baidu.navi.statistics;

/** 自定义统计 项key 类 */

public class StatisticsKeys {

	/** 界面动作统计 */

	// 跳转至导航界面-首次导航态
	public static final String NAVI_NAVIPAGE_ENTERBUTTON = "navi_navipage_enterbutton";
	// 跳转至导航界面-2D正北
	public static final String NAVI_NAVIPAGE_ENTERBUTTON_NORTH = "navi_navipage_enterbutton_north";
	// 跳转至导航界面-3D车头向上
	public static final String NAVI_NAVIPAGE_ENTERBUTTON_CAR = "navi_navipage_enterbutton_car";
	// 减小放大
	public static final String NAVI_NAVIPAGE_ZOOMOUT_CLICK = "navi_navipage_zoomout_click";
	// 增加放大
	public static final String NAVI_NAVIPAGE_ZOOMIN_CLICK = "navi_navipage_zoomin_click";
	// 更多按钮
	public static final String NAVI_NAVIPAGE_MOREBUTTON_CLICK = "navi_navipage_morebutton_click";

	// 查看语音消息
	public static final String NAVI_NAVIPAGE_VOICE_MANUAL = "navi_navipage_voice_manual";

	// 跳转至模拟导航界面
	public static final String NAVI_DEMOPAGE_ENTERBUTTON = "navi_demopage_enterbutton";
	// 跳转至模拟导航界面-2D正北
	public static final String NAVI_DEMOPAGE_ENTERBUTTON_NORTH = "navi_demopage_enterbutton_north";
	// 跳转至模拟导航界面-3D车头向上
	public static final String NAVI_DEMOPAGE_ENTERBUTTON_CAR = "navi_demopage_enterbutton_car";

	/**
	 * This is the demo-page counterpart of NAVI_NAVIPAGE_ZOOMOUT_CLICK: recordZoomOut sends this
	 * key when locateMode is 2 and the navipage key when it is 1.
	 */
	public static final String NAVI_DEMOPAGE_ZOOMOUT_CLICK = "navi_demopage_zoomout_click";
	/**
	 * recordZoomIn picks this key for locateMode 2; any locateMode other than 1 or 2 records
	 * neither zoom-in key.
	 */
	public static final String NAVI_DEMOPAGE_ZOOMIN_CLICK = "navi_demopage_zoomin_click";

	// 暂停模拟导航
	public static final String NAVI_DEMOPAGE_PAUSE = "navi_demopage_pause";
	// 继续模拟导航
	public static final String NAVI_DEMOPAGE_RESUME = "navi_demopage_resume";

	/**
	 * First of three demo-page keys that differ only in the x1, x2 or x3 suffix of name and value.
	 */
	public static final String NAVI_DEMOPAGE_SPEED_X1 = "navi_demopage_speed_x1";
	public static final String NAVI_DEMOPAGE_SPEED_X2 = "navi_demopage_speed_x2";
	public static final String NAVI_DEMOPAGE_SPEED_X3 = "navi_demopage_speed_x3";

	// 查看语音消息
	public static final String NAVI_DEMOPAGE_VOICE_MANUAL = "navi_demopage_voice_manual";

	// 进入@路线界面
	public static final String NAVI_NAVIPAGE_MORE_ROUTEDESC = "navi_navipage_more_routedesc";
	// 回退至导航层
	public static final String NAVI_ROUTEDESCPAGE_BACK_CLICK = "navi_routedescpage_back_click";
	// 碎片图-切至上一张
	public static final String NAVI_ROUTEDESCPAGE_PREV_CLICK = "navi_routedescpage_prev_click";
	// 碎片图-切至下一张
	public static final String NAVI_ROUTEDESCPAGE_NEXT_CLICK = "navi_routedescpage_next_click";

	// 切换至列表视图
	public static final String NAVI_ROUTEDESCPAGE_LIST_CLICK = "navi_routedescpage_list_click";
	// 列表视图-返回至导航层
	public static final String NAVI_ROUTEDESCPAGE_LIST_BACK_CLICK = "navi_routedescpage_list_back_click";

	// 进入@设置界面
	public static final String NAVI_NAVIPAGE_MORE_SETTING = "navi_navipage_more_setting";
	// 查看免责声明
	public static final String NAVI_SETTINGPAGE_DECLARATION_OPEN = "navi_settingpage_declaration_open";

	// 导航时长上报 URL
	public static final String URL_ROUTE_BASE = "http://client.map.example/navigation?time=";

	// 进入@管理途经点界面
	public static final String NAVI_LOCPAGE_SETVIA_CLICK = "navi_locpage_setvia_click";

	// 删除途经点
	public static final String NAVI_NAVIPAGE_MORE_DELETEVIA = "navi_navipage_more_deletevia";

	// 路线规划列表点击
	public static final String NAVI_ROUTEDESCPAGE_PLANROUTE_LIST_CLICK = "navi_routedescpage_planroute_list_click";
	// 路线规划@开始导航
	public static final String NAVI_ROUTEDESCPAGE_PLANROUTE_STARTNAVI_CLICK = "navi_routedescpage_planroute_startnavi_click";

	// 回到初始位置
	public static final String NAVI_NAVIPAGE_MORE_GETBACK = "navi_navipage_more_getback";
	// 回到初始位置-确定点击
	public static final String NAVI_NAVIPAGE_GETBACK_OK = "navi_navipage_getback_ok";
	// 回到初始位置-取消点击
	public static final String NAVI_NAVIPAGE_GETBACK_CANCEL = "navi_navipage_getback_cancel";

	// 打开路况
	public static final String NAVI_NAVIPAGE_TRAFFIC_OPEN = "navi_navipage_traffic_open";
	// 取消路况
	public static final String NAVI_NAVIPAGE_TRAFFIC_CLOSE = "navi_navipage_traffic_close";

	// 打开卫星图@
	public static final String NAVI_NAVIPAGE_MORE_SATELLITE_OPEN = "navi_navipage_more_satellite_open";
	// 关闭卫星图@
	public static final String NAVI_NAVIPAGE_MORE_SATELLITE_CLOSE = "navi_navipage_more_satellite_close";

	// 退出导航
	public static final String NAVI_NAVIPAGE_MORE_NAVIQUIT = "navi_navipage_more_naviquit";
	// 退出导航-确定
	public static final String NAVI_NAVIPAGE_NAVIQUIT_OK = "navi_navipage_naviquit_ok";
	// 退出导航-取消
	public static final String NAVI_NAVIPAGE_NAVIQUIT_CANCEL = "navi_navipage_naviquit_cancel";

	// 打开全览
	public static final String NAVI_FULL_VIEW_OPEN = "navi_full_view_open";
	// 取消全览
	public static final String NAVI_FULL_VIEW_CLOSE = "navi_full_view_close";

	// 放弃路径@点击
	public static final String NAVI_PLAN_CANCEL_CLICK = "navi_plan_cancel_click";

	// 竖直向水平@
	public static final String NAVI_VERTICAL_SCREEN_TO_HORIZONTAL = "navi_vertical_screen_to_horizontal";
	// 水平向竖直@
	public static final String NAVI_HORIZONTAL_SCREEN_TO_VERTICAL = "navi_horizontal_screen_to_vertical";

	// 进入@hud界面
	public static final String NAVI_NAVIPAGE_HUDVIEW_ENTER = "navi_navipage_hudview_enter";
	// 退出hud界面
	public static final String NAVI_NAVIPAGE_HUDVIEW_EXIT = "navi_navipage_hudview_exit";

	// hud-镜像
	public static final String NAVI_HUDVIEW_ERECT_TO_MIRROR = "navi_hudview_erect_to_mirror";
	// hud-正向
	public static final String NAVI_HUDVIEW_MIRROR_TO_ERECT = "navi_hudview_mirror_to_erect";

	// 周边搜索
	public static final String NAVI_NEARBY_SEARCH = "navi_nearby_search";
	// 删除标注
	public static final String NAVI_NEARBY_SEARCH_DELETE = "navi_nearby_search_delete";
	// 取消搜索
	public static final String NAVI_NEARBY_SEARCH_CANCEL = "navi_nearby_search_cancel";

	// 关闭@声明
	public static final String NAVI_SETTINGPAGE_DECLARATION_CLOSE = "navi_settingpage_declaration_close";
	// 打开屏幕常亮@
	public static final String NAVI_SETTINGPAGE_SCREEN_OPEN = "navi_settingpage_screen_open";
	// 关闭屏幕常亮@
	public static final String NAVI_SETTINGPAGE_SCREEN_CLOSE = "navi_settingpage_screen_close";
	// 昼夜模式
	public static final String NAVI_SETTINGPAGE_DAYNIGHT_CLICK = "navi_settingpage_daynight_click";
	// 昼模式
	public static final String NAVI_SETTINGPAGE_DAYNIGHT_DAY = "navi_settingpage_daynight_day";
	// 夜模式
	public static final String NAVI_SETTINGPAGE_DAYNIGHT_NIGHT = "navi_settingpage_daynight_night";
	// 自动模式
	public static final String NAVI_SETTINGPAGE_DAYNIGHT_AUTO = "navi_settingpage_daynight_auto";
	// 语音超速提醒打开
	public static final String NAVI_SETTING_OVERSPEED_OPEN = "navi_setting_overspeed_open";
	// 语音超速提醒关闭
	public static final String NAVI_SETTING_OVERSPEED_CLOSE = "navi_setting_overspeed_close";
	// 打开电子眼语音提示
	public static final String NAVI_SETTING_ELECEYE_VOICE_OPEN = "navi_setting_eleceye_voice_open";
	// 关闭电子眼语音提示
	public static final String NAVI_SETTING_ELECEYE_VOICE_CLOSE = "navi_setting_eleceye_voice_close";
	// 关闭屏幕方向自动 开关
	public static final String NAVI_SETTING_ORIENTATION_CHANGE_CLOSE = "navi_setting_orientation_change_close";
	// 打开屏幕方向自动 开关
	public static final String NAVI_SETTING_ORIENTATION_CHANGE_OPEN = "navi_setting_orientation_change_open";

	// 实时路况
	public static final String NAVI_SETTING_ROAD_CONDITION_OPEN = "navi_setting_road_condition_open";
	/**
	 * Paired with NAVI_SETTING_ROAD_CONDITION_OPEN above; the two values differ only in the open
	 * or close suffix.
	 */
	public static final String NAVI_SETTING_ROAD_CONDITION_CLOSE = "navi_setting_road_condition_close";

	// 直行语音播报插入说法
	public static final String NAVI_SETTING_STRAIGHT_OPEN = "navi_setting_straight_open";
	/**
	 * Close counterpart of NAVI_SETTING_STRAIGHT_OPEN, under the same straight-ahead announcement
	 * comment.
	 */
	public static final String NAVI_SETTING_STRAIGHT_CLOSE = "navi_setting_straight_close";

	// 下载TTS离线语音包
	public static final String NAVI_SETTING_TTS_DOWNLOAD = "navi_setting_tts_download";
	/**
	 * Starts with navi_tts rather than navi_setting, matching the NAVI_TTS_DOWNLOAD_* keys further
	 * down instead of the setting keys around it.
	 */
	public static final String NAVI_TTS_DOWNLOAD_BACK = "navi_tts_download_back";

	// 设置为终点@(无规划路线)
	public static final String NAVI_NAVIPAGE_MORE_SETEND = "navi_navipage_more_setend";
	// 设置为终点-确定
	public static final String NAVI_LOCPAGE_SETEND_OK = "navi_locpage_setend_ok";
	// 设置为终点-取消
	public static final String NAVI_LOCPAGE_SETEND_CANCEL = "navi_locpage_setend_cancel";
	// 进入设置终点界面
	public static final String NAVI_LOCPAGE_SETEND_CLICK = "navi_locpage_setend_click";
	// 设置为途经点@
	public static final String NAVI_NAVIPAGE_MORE_SETVIA = "navi_navipage_more_setvia";
	// 设置为途经点-确定
	public static final String NAVI_LOCPAGE_SETVIA_OK = "navi_locpage_setvia_ok";
	// 设置为途经点-取消
	public static final String NAVI_LOCPAGE_SETVIA_CANCEL = "navi_locpage_setvia_cancel";

	/** 定位、离线数据导入及TTS下载 */
	public static final String NAVI_COUNT_GPS_SUCCESS = "navi_count_gps_success";
	/**
	 * Sits in the same group as NAVI_COUNT_GPS_SUCCESS above, the event that recordFirstGpsSuccess
	 * sends at most once per NaviStatistics instance.
	 */
	public static final String OFFLINERES_IMPORT_COUNT = "offlineres_import_count";
	
	/**
	 * Seven TTS download keys, from start through reset, share the navi_tts_download prefix, and
	 * each value is its constant name in lower case.
	 */
	public static final String NAVI_TTS_DOWNLOAD_START = "navi_tts_download_start";
	public static final String NAVI_TTS_DOWNLOAD_PAUSE = "navi_tts_download_pause";
	public static final String NAVI_TTS_DOWNLOAD_CONTINUE = "navi_tts_download_continue";
	public static final String NAVI_TTS_DOWNLOAD_FINISH = "navi_tts_download_finish";
	public static final String NAVI_TTS_DOWNLOAD_INSTALL = "navi_tts_download_install";
	public static final String NAVI_TTS_DOWNLOAD_ENABLE = "navi_tts_download_enable";
	public static final String NAVI_TTS_DOWNLOAD_RESET = "navi_tts_download_reset";
	
	/** 播报方式设置 **/
	public static final String NAVI_SETTING_SPEAK_MODE_SAFE = "navi_setting_speak_mode_safe";
	/**
	 * One of the speak-mode setting keys; NAVI_SETTING_SPEAK_MODE below has no suffix, unlike the
	 * safe, simple and nosound variants.
	 */
	public static final String NAVI_SETTING_SPEAK_MODE_SIMPLE = "navi_setting_speak_mode_simple";
	public static final String NAVI_SETTING_SPEAK_MODE_NOSOUND = "navi_setting_speak_mode_nosound";
	public static final String NAVI_SETTING_SPEAK_MODE = "navi_setting_speak_mode";
	
	/** 周边搜 **/
	public static final String NAVI_NEARBY_SEARCH_PARKING = "navi_nearby_search_parking";
	/**
	 * recordNearbySearch maps type 0 to the parking key above, 1 to this gas-station key, 2 to the
	 * toilet key and 3 to the service-area key.
	 */
	public static final String NAVI_NEARBY_SEARCH_GAS_STATION = "navi_nearby_search_gas_station";
	public static final String NAVI_NEARBY_SEARCH_TOILET = "navi_nearby_search_toilet";
	public static final String NAVI_NEARBY_SEARCH_SERVICE_AREA = "navi_nearby_search_service_area";
	
	/**
	 * Carries the nearby-search prefix but is not one of the four keys chosen by
	 * recordNearbySearch.
	 */
	public static final String NAVI_NEARBY_SEARCH_HERE = "navi_nearby_search_here";
	public static final String NAVI_NEARBY_SEARCH_SET_VIA = "navi_nearby_search_set_via";
	
	/** 离线数据 */
	public static final String OFFLINERES_ENTER_PAGE = "offlineres_enter_page";
	/**
	 * Offline-resource keys use the offlineres prefix instead of navi, and each value is its
	 * constant name in lower case.
	 */
	public static final String OFFLINERES_ADDPROVINCETAB_CLICK = "offlineres_addprovincetab_click";
	public static final String OFFLINERES_IMPORTTAB_IMPORTRES = "offlineres_importtab_importres";
	public static final String OFFLINERES_IMPORTTAB_TUTORIAL = "offlineres_importtab_tutorial";
	public static final String OFFLINERES_SUPPENDALL = "offlineres_suppendall";
	public static final String OFFLINERES_DOWNLOADALL = "offlineres_downloadall";
	public static final String OFFLINERES_DOWNLOADINGCELL_CLICK = "offlineres_downloadingcell_click";
	public static final String OFFLINERES_DOWNLOADINGCELL_CONTINUE_DOWNLOAD = "offlineres_downloadingcell_continue_download";
	public static final String OFFLINERES_DOWNLOADINGCELL_DELETE = "offlineres_downloadingcell_delete";
	public static final String OFFLINERES_DOWNLOADINGCELL_SUPPEND = "offlineres_downloadingcell_suppend";

	/**
	 * Downloaded-cell keys mirror the downloading-cell group above, with update in place of
	 * continue and suspend.
	 */
	public static final String OFFLINERES_DOWNLOADEDCELL_CLICK = "offlineres_downloadedcell_click";
	public static final String OFFLINERES_DOWNLOADEDCELL_DELETE = "offlineres_downloadedcell_delete";
	public static final String OFFLINERES_DOWNLOADEDCELL_UPDATE = "offlineres_downloadedcell_update";

	public static final String OFFLINERES_SEARCH_COUNT = "offlineres_search_count";
	/**
	 * Follows the KEY_ naming of KEY_LEVEL, which scaleTask passes as the parameter name to
	 * recordBehaviourWithParam.
	 */
	public static final String KEY_QUERY = "query";

	/**
	 * The 2G tip keys come as a pair that differ only in their cancel or ok suffix.
	 */
	public static final String OFFLINERES_2G_TIP_CANCEL = "offlineres_2g_tip_cancel";
	public static final String OFFLINERES_2G_TIP_OK = "offlineres_2g_tip_ok";

	/**
	 * Version-update keys: one for the update itself, then check and ignore variants sharing the
	 * verupdate prefix.
	 */
	public static final String OFFLINERES_VERSION_UPDATE = "offlineres_version_update";
	public static final String OFFLINERES_VERUPDATE_CHECK = "offlineres_verupdate_check";
	public static final String OFFLINERES_VERUPDATE_IGNORE = "offlineres_verupdate_ignore";

	/** 时长统计 */

	// 导航成功
	public static final String NAVI_COUNT_SUCCESS_NAVI = "navi_count_success_navi";

	// 地图主界面-开始导航
	public static final String NAVI_MAPPAGE_ENTER_NAVI = "navi_mappage_enter_navi";
	// 地图SDK-enternavi
	public static final String NAVI_MAPSDK_ENTER_NAVI = "navi_mapsdk_enter_navi";

	// 1分钟统计
	public static final String NAVI_NAVIPAGE_NAVI_1MIN = "navi_navipage_navi_1min";

	// 导航成功统计
	public static final String NAVI_NAVIPAGE_NAVI_SUCCESS = "navi_navipage_navi_success";
	// 退出导航-导航态
	public static final String NAVI_NAVIPAGE_NAVI_QUIT = "navi_navipage_navi_quit";
	// 仿真-start
	public static final String NAVI_NAVIPAGE_ENTER_DEMO = "navi_navipage_enter_demo";
	// 仿真成功统计
	public static final String NAVI_NAVIPAGE_DEMO_SUCCESS = "navi_navipage_demo_success";
	// 退出导航-仿真
	public static final String NAVI_NAVIPAGE_DEMO_QUIT = "navi_navipage_demo_quit";

	/** 算路 */
	// 路径规划算路总次数
	public static final String NAVI_PLAN_ALL_COUNT = "navi_plan_all_count";
	// 路径规划-最少时间计数
	public static final String NAVI_PLAN_MINTIME_COUNT = "navi_plan_mintime_count";
	// 路径规划-最少距离计数
	public static final String NAVI_PLAN_MINDIST_COUNT = "navi_plan_mindist_count";
	// 路径规划-不走高速计数
	public static final String NAVI_PLAN_MINHIGHWAY_COUNT = "navi_plan_minhighway_count";
	// 路径规划-躲避拥堵计数
	public static final String NAVI_PLAN_AVOIDTRAFFICJAM_COUNT = "navi_plan_AvoidTrafficJam_count";

	/**
	 * Sent by recordYawingResult when isManual is 1 and val is 0.
	 */
	public static final String NAVI_YAWING_SUCCESS_COUNT = "navi_yawing_success_count";
	// 路线规划-起终点距离
	public static final String NAVI_PLAN_DIST_COUNT = "navi_plan_dist_count";
	/**
	 * A short value in the KEY_ style, listed next to NAVI_PLAN_DIST_COUNT.
	 */
	public static final String KEY_DIST = "dist";

	// 路径规划-算路失败
	public static final String NAVI_PLAN_FAIL_COUNT = "navi_plan_fail_count";

	/**
	 * Example: recordYawingResult(5, 1) sends this key, while recordYawingResult(5, 0) sends
	 * nothing because isManual is not 1.
	 */
	public static final String NAVI_YAWING_FAIL_COUNT = "navi_yawing_fail_count";

	/** 指南针点击 **/
	public static final String NAVI_NAVIPAGE_COMPASS_CLICK = "navi_navipage_compass_click";
	/**
	 * recordUiAction sends this when a compass tap leads to the 2D north-up navigation state. The
	 * value keeps the upper-case D, unlike most keys.
	 */
	public static final String NAVI_NAVIPAGE_COMPASS_2D_NORTH = "navi_navipage_compass_2D_north";
	/**
	 * Sent when a compass tap leads to the 3D car-heading-up state; any other next state records
	 * neither compass key.
	 */
	public static final String NAVI_NAVIPAGE_COMPASS_3D_CAR = "navi_navipage_compass_3D_car";

	/** 地图缩放比例 **/
	public static final String NAVI_NAVIPAGE_SCALE_TOP10 = "navi_navipage_scale_top10";
	/**
	 * Parameter name that scaleTask attaches to NAVI_NAVIPAGE_SCALE_TOP10. For example,
	 * scheduleScaleReport(12) with no later call produces that event with l=12 and mode=nav sixty
	 * seconds later.
	 */
	public static final String KEY_LEVEL = "l";
}
