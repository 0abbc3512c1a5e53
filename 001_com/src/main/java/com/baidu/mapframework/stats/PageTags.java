/*
 * String tags that name the app's pages. PageTimerImpl.onPageEnd writes whatever tag it is given
 * as the action id of its 2110 log record, so the value here is the name under which a page's time
 * is recorded. Most values are the capitalised field name ending in "PG".
 */
package com.baidu.mapframework.stats;

/**
 * The tags of page stats
 * 
 */
public class PageTags {
	public static final String poiDmPg = "PoiDMPG";
	public static final String webShellPg = "WebShellPG";
	public static final String busResultPg = "BusResultPG";
	public static final String busRouteDPg = "BusRouteDPG";
	public static final String routeDPg = "RouteDPG";
	public static final String busDMapPg = "BusDMapPG";
	public static final String routeDMapPg = "RouteDMapPG";
	public static final String routeSegmentMapPg = "RouteSegmentMapPG";
	public static final String shortcutSettingPg = "ShortcutSettingPG";
	public static final String toolBoxPg = "ToolBoxPG";
	public static final String baseMapPg = "BaseMapPG";
    /**
     * Unlike its neighbours, this value ends in "Page" rather than "PG".
     */
    public static final String mapframePage = "MapframePage";
	public static final String poiSearchPg = "PoiSearchPG";
	public static final String routeSearchPg = "RouteSearchPG";
	public static final String routeSearchInputPg = "RouteSearchInputPG";
	public static final String pCenterPg = "PCenterPG";
	public static final String shoppeDPg = "ShoppeDPG";
	public static final String offLMapPg = "OffLMapPG";
	public static final String appRecomPg = "AppRecomPG";
	public static final String subwayPg = "SubwayPG";
	public static final String favoritePg = "FavoritePG";
	public static final String settingPg = "SettingPG";
	public static final String naviLocMapPg = "NaviLocMapPG";
	public static final String switchCityPg = "SwitchCityPG";
	public static final String resetMapPg = "ResetMapPG";
	public static final String nearbyPg = "NearbyPG";
	public static final String moreCatePg = "MoreCatePG";
	/**
	 * The whole value is uppercase ("BLDPG"), not just the "PG" suffix.
	 */
	public static final String bldPg = "BLDPG";
	public static final String poiNdPg = "PoiNDPG";
	public static final String pbStationPg = "PBStationPG";
	public static final String stationPrPg = "StationPRPG";
	public static final String poiListPg = "PoiListPG";
	public static final String groupOnInfPg = "GroupOnInfPG";
	public static final String poiDPg = "PoiDPG";
	public static final String poiDSubPg = "PoiDSubPG";
	/**
	 * The value is "BusRPRepPG", with capital RP, which the field name busRpRepPg does not show.
	 */
	public static final String busRpRepPg = "BusRPRepPG";
}
