/*
 * String constants for street-view data. Most are namespaced keys under the
 * com.baidu.BaiduMap.StreetScape prefix, covering coordinates, POI details, mode and source
 * screens. There are also four short lowercase parameter names, three pano type values, and one
 * fixed report page address. Apart from that address, the constants are names for values, not
 * values themselves.
 */
package com.baidu.components.street.share;

public class StreetScapeConstants {
    /**
     * GEO and ERROR_PAGE_URL are key names. The error page address itself is stored under
     * ERROR_PAGE_URL, not held here.
     */
    public static final String GEO = "com.baidu.BaiduMap.StreetScape.GEO";
    public static final String ERROR_PAGE_URL = "com.baidu.BaiduMap.StreetScape.ERROR_PAGE_URL";

    /**
     * The only constant here that is an actual web address rather than a key.
     */
    public static final String REPORT_URL = "http://host.example/streetscape/report.html";

    /**
     * Key for the indoor id, whose string ends in INDOORID without an underscore.
     */
    public static final String INDOOR_ID = "com.baidu.BaiduMap.StreetScape.INDOORID";
    /**
     * The three pano type values, "street", "inter" and "park", are plain words rather than
     * namespaced keys.
     */
    public static final String STREET_TYPE = "street";
    public static final String INTER_TYPE = "inter";
    public static final String PARK_TYPE = "park";

    /**
     * 平面坐标x点
     */
    public static final String LOC_X = "com.baidu.BaiduMap.StreetScape.LOCX";
    /**
     * 平面坐标y点
     */
    public static final String LOC_Y = "com.baidu.BaiduMap.StreetScape.LOCY";
    /**
     * 平面坐标z点
     */
    public static final String LOC_Z = "com.baidu.BaiduMap.StreetScape.LOCZ";
    /**
     * 移動方向
     */
    public static final String MOVE_DIR = "com.baidu.BaiduMap.StreetScape.MOVEDIR";
    /**
     * 模式
     */
    public static final String MODE = "com.baidu.BaiduMap.StreetScape.MODE";
    /**
     * 街景拍攝id
     */
    public static final String SID = "com.baidu.BaiduMap.StreetScape.SID";
    /**
     * poi uid
     */
    public static final String UID = "com.baidu.BaiduMap.StreetScape.UID";
    /**
     * 街景類型
     */
    public static final String TYPE = "com.baidu.BaiduMap.StreetScape.TYPE";

    /**
     * poi的基本名稱
     */
    public static final String POI_NAME = "com.baidu.BaiduMap.StreetScape.POI_NAME";
    /**
     * 室內poi可用標誌
     */
    public static final String POI_INDOOR_AVAIL = "com.baidu.BaiduMap.StreetScape.POI_INDOOR_AVAI";
    /**
     * Keys for a POI's x and y positions.
     */
    public static final String POIX = "com.baidu.BaiduMap.StreetScape.POIX";
    public static final String POIY = "com.baidu.BaiduMap.StreetScape.POIY";
    /**
     * The key names mirror PoiInfo's bookType, bookTel, bookWeb and movieCount fields.
     */
    public static final String POI_BOOK_TYPE = "com.baidu.BaiduMap.StreetScape.POI_BOOK_TYPE";
    public static final String POI_BOOK_TEL = "com.baidu.BaiduMap.StreetScape.POI_BOOK_TEL";
    public static final String POI_BOOK_WEB = "com.baidu.BaiduMap.StreetScape.POI_BOOK_WEB";
    public static final String POI_MOVIE_COUNT = "com.baidu.BaiduMap.StreetScape.POI_MOVIE_COUNT";

    /**
     * PANO_ID, PANO_TYPE, HEADING and PITCH are bare lowercase names with no prefix, unlike the
     * keys above.
     */
    public static final String PANO_ID = "panoid";

    /**
     * 參數PANO_TYPE
     */
    public static final String PANO_TYPE = "panotype";
    /**
     * 參數HEADING
     */
    public static final String HEADING = "heading";
    /**
     * 參數PITCH
     */
    public static final String PITCH = "pitch";

    /**
     * 來源名稱
     */
    public static final String FROM_SOURCE = "com.baidu.BaiduMap.StreetScape.FROM_SOURCE";

    /**
     * 主界面地圖模式
     */
    public static final String MAP = "com.baidu.BaiduMap.StreetScape.MAP";

    /**
     * 主界面poi詳情
     */
    public static final String POI = "com.baidu.BaiduMap.StreetScape.POI";

    /**
     * 個人中心界面
     */
    public static final String USER_CENTER = "com.baidu.BaiduMap.StreetScape.USERCENTER";
    /**
     * 分享窗口
     */
    public static final String SHARE = "com.baidu.BaiduMap.StreetScape.SHARE";
    /**
     * StreetScape自身
     */
    public static final String STREETSCAPE = "com.baidu.BaiduMap.StreetScape.STREETSCAPE";

}
