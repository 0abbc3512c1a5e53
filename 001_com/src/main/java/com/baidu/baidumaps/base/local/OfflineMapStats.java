/*
 * Holds the event names that the offline map pages send through StatisticsManager.sendStatAction.
 * The class has only public static final String constants and no behaviour. Most values start with
 * offlinemap_, while STAT_KEYWORD and STAT_CITY_ID are plain keys.
 */
package com.baidu.baidumaps.base.local;

// 离线地图相关统计
public class OfflineMapStats {

    public static final String STAT_RIGHTBAR_SLIDE = "offlinemap_rightbar_slide";
	
	// 城市包更新相关
    public static final String STAT_VERSION_UPDATE = "offlinemap_version_update";
    /**
     * The value, not the constant name, is what sendStatAction sends, so editing a value changes
     * the recorded event name.
     */
    public static final String STAT_VERUPDATE_CLICK = "offlinemap_verupdate_chick";
    public static final String STAT_VERUPDATE_IGNORE = "offlinemap_verupdate_ignore";
    
    // 导入相关
    public static final String STAT_IMPORT_NUMBER = "offlinemap_import_number";
    public static final String STAT_IMPORT_FAIL_NUMBER = "offlinemap_import_failnumber";
    // SD卡导入选择
    public static final String STAT_DOUBLE_SD_CLICK = "offlinemap_doublesd_chick";
    public static final String STAT_SD_CHOICE_TIP = "offlinemap_sdchoice_tip";
    public static final String STAT_SD_CHOICE_RESULT = "offlinemap_sdchoice_result";
    //搜索相关
    public static final String STAT_KEYWORD = "keyword";
    /**
     * Plain keys without the offlinemap_ prefix, unlike the event names around them.
     */
    public static final String STAT_CITY_ID = "cityid";
    //列表相关
    public static final String STAT_UPDATE_CANCEL = "offlinemap_update_cancel";
    /*
     * 进入离线地图管理界面
     */
    public static final String STAT_MANAGE_ENTER = "offlinemap_manage_enter";
    /*
     * 离线地图Tab切换 - 添加城市
     */
    public static final String STAT_ADD_CITY_TAB_CLICK = "offlinemap_addcitytab_click";
    /*
     * 离线地图Tab切换 - 导入
     */
    public static final String STAT_IMPORT_TAB_CLICK = "offlinemap_importtab_click";
    /*
     * 离线地图 了解更多
     */
    public static final String STAT_KNOW_MORE = "offlinemap_knowmore";
    /**
     * 暂停全部按钮点击
     */
    public static final String STAT_SUSPEND_ALL = "offlinemap_suppendall";
    
    /**
     * 全部开始按钮点击
     */
    public static final String STAT_DOWNLOAD_ALL = "offlinemap_downloadall";
    /**
     * 全部更新按钮点击
     */
    public static final String STAT_UPDATE_ALL = "offlinemap_updateall";
    /**
     * 下载中列表项-item点击
     */
    public static final String STAT_DOWNLOADING_CELL_CLICK = "offlinemap_downloadingcell_click";
    /**
     * 下载中列表项 - 看看
     */
    public static final String STAT_DOWNLOADING_CELL_MAP_JUMP = "offlinemap_downloadingcell_map_jump";
  /**
   * 下载中 - 继续下载
   */
    public static final String STAT_DOWNLOADING_CELL_CONTINUE = "offlinemap_downloadingcell_continue_download";
  /**
   * 下载中列表项 - 删除
   */
    public static final String STAT_DOWNLOADING_CELL_DELETE = "offlinemap_downloadingcell_delete";
  /**
   * 下载中列表项 - 暂停
   */
    public static final String STAT_DOWNLOADING_CELL_SUSPEND = "offlinemap_downloadingcell_suppend";
    /**
     * 已下载列表项-item点击
     */
    public static final String STAT_DOWNLOADED_CELL_CLICK = "offlinemap_downloadedcell_click";
    /**
     * 已下载列表项 - 看看
     */
    public static final String STAT_DOWNLOADED_CELL_MAP_JUMP = "offlinemap_downloadedcell_map_jump";
  /**
   * 已下载列表项 - 删除
   */
    public static final String STAT_DOWNLOADED_CELL_DELETE = "offlinemap_downloadedcell_delete";
  /**
   * 已下载列表项 - 更新
   */
    public static final String STAT_DOWNLOADED_CELL_UPDATE = "offlinemap_downloadedcell_update";
    /**
     * 城市列表快速检索
     */
    public static final String STAT_CITYLIST_SEARCH_BUTTON = "offlinemap_citylist_search_button";
    /**
     * 城市列表下载图标点击
     */
    public static final String STAT_CITYLIST_DOWNLOAD_BUTTON = "offlinemap_citylist_download_button";
  /**
   * 2G 提醒
   */
    public static final String STAT_2G_TIP_CANCEL = "offlinemap_2gtip_cancel";
    /**
     * Sent from the two listeners of the Wi-Fi confirm dialog in the city list: OK when the user
     * goes on with the download, the cancel event otherwise.
     */
    public static final String STAT_2G_TIP_OK = "offlinemap_2gtip_ok";
    /* 用于统计用户数 */
    public static final String STAT_NUMBER_OF_USER = "offlinemap_numberofuser";
    public static final String STAT_PREFIX = "offlinemap_";
    /**
     * Joining two constants yields a compile-time constant. For example, STAT_PREFIX plus
     * curcity_download gives offlinemap_curcity_download, the same form as the literal names
     * above.
     */
    public static final String STAT_CURCITY_DOWNLOAD = STAT_PREFIX + "curcity_download";
    public static final String STAT_PROVINCE_DOWNLOAD = STAT_PREFIX + "province_download";
    public static final String STAT_DOWNLOAD_MSG_CLICK = STAT_PREFIX + "download_msg_click";

}
