/*
 * String constants that name UI elements and actions. Every field is a fixed public literal, and
 * the class holds no state and no methods. Because the string values do not follow one naming
 * style, anything that matches a recorded name must use the exact value, not a form built from the
 * field name.
 */
package com.baidu.mapframework.stats;

/**
 * The action mapping
 *
 */
public class ElementIds {
	/**
	 * Some values start with a capital letter, as here and in the tool entries below. Others are
	 * camelCase or snake case, so case has to match exactly when a value is compared.
	 */
	public static final String appExit = "AppExit";
	public static final String searchButton = "searchButton";
	public static final String suggestionlistCell = "suggestionlistCell";
	public static final String carSegment = "carSegment";
	public static final String busSegment = "busSegment";	
	public static final String walkSegment = "walkSegment";	
	public static final String start2endChangeButton = "start2endChangeButton";
	public static final String locationMapButton = "locationMapButton";	
	public static final String deletehistory = "deletehistory";
	public static final String loginButton = "loginButton";
	/**
	 * From here to the list entry, the values switch to snake case. For example, the field
	 * titleBtnLocalMap holds "title_btn_local_map", so the field name and the recorded string
	 * differ.
	 */
	public static final String titleBtnLocalMap = "title_btn_local_map";
	public static final String titleBtnNavigation = "title_btn_navigation";
	public static final String lmLayoutDl = "lm_layout_dl";
	public static final String lmLayoutDlDownloading = "lm_layout_dl_downloading";
	public static final String locList = "loc_list";
	public static final String toolListCell = "toolListCell";	
	/**
	 * These tool entries use capitalised values, and speciesIdentify keeps an underscore
	 * ("Species_identify").
	 */
	public static final String softwareRecommend = "SoftwareRecommend";
	public static final String speciesIdentify = "Species_identify";
	public static final String radar = "Radar";
	public static final String taxi = "Taxi";
	public static final String snapshot = "Snapshot";
	public static final String caldis = "Caldis";
	public static final String subway = "Subway";
	public static final String editorButton = "editorButton";
	public static final String synchronousButton = "synchronousButton";
	public static final String favoritePoiButton = "favoritePoiButton";
	public static final String locationButton = "locationButton";
	/**
	 * The value is "sortfilterBt" with a lowercase f, unlike the field name sortFilterBt. A lookup
	 * that rebuilds the string from the field name would not match.
	 */
	public static final String sortFilterBt = "sortfilterBt";
	public static final String driveNavBt = "driveNavBt";
	public static final String addCommentBt = "addCommentBt";
	public static final String toMapBt = "toMapBt";
	public static final String toListBt = "toListBt";
	public static final String busRouteCell = "busRouteCell";	
	public static final String favoriteRouteButton = "favoriteRouteButton";
	public static final String poilistCell = "poilistCell";
	public static final String routeListCell = "routeListCell";
	/**
	 * The selection and deletion controls use snake-case values, like the title-bar group above.
	 */
	public static final String selectAll = "select_all";
	public static final String unselectAll = "unselect_all";
	public static final String deleteButton = "delete_button";
	public static final String screenLongLight = "screenLongLight";
	/**
	 * The value starts with a digit and contains a slash, so it cannot be a Java identifier. The
	 * field spells it out in words instead.
	 */
	public static final String twoGThreeGDownloadImgRule = "2G/3GDownloadImgRule";
	public static final String resetMap = "resetmap";
	public static final String about = "about";
	/**
	 * Both shortcut values keep an "m" prefix that the field names drop.
	 */
	public static final String homeShortcut = "mHomeShortcut";
	public static final String officeShortcut = "mOfficeShortcut";
	public static final String buslineInfoListCell = "buslineInfoListCell";
	public static final String buttonCall = "button_call";
	public static final String buttonBook = "button_book";
	/**
	 * The street-view entries all share the "map_streetscape_" prefix. The field names shorten
	 * this to "streetscape".
	 */
	public static final String streetscapeStreetBubbleClick = "map_streetscape_street_bubble_click";  
	public static final String streetscapeGeoIn = "map_streetscape_geo_in";  
	public static final String streetscapeIndoorIn = "map_streetscape_indoor_in";  
	public static final String streetscapeUserinfoIn = "map_streetscape_userinfo_in";  
	public static final String streetscapeYudingButtonClick = "map_streetscape_yuding_button_click";  
	public static final String streetscapeOption = "map_streetscape_option";
	public static final String nextPageBt = "nextPageBt";
	public static final String previousPageBt = "previousPageBt";
	public static final String errorsearchCell = "errorsearchCell";
	public static final String disfilterBt = "disfilterBt";
	public static final String catofilterBt = "catofilterBt";
	
	/**
	 * This block names the map-screen controls: traffic, layers, zoom, view modes, location and
	 * compass.
	 */
	public static final String trafficButton = "trafficButton";
	public static final String layerManButton = "layerManButton";
	public static final String voiceButton = "voiceButton";
	public static final String zoomButton = "zoomButton";
	public static final String shrinkButton = "shrinkButton";
	public static final String satelliteLayButton = "satelliteLayButton";
	/**
	 * The "2d" and "3d" values begin with digits, which is why these fields are named twoD and
	 * threeD.
	 */
	public static final String twoDLayButton = "2dLayButton";
	public static final String threeDLayButton = "3dLayButton";
	public static final String inDoorButton = "inDoorButton";
	public static final String showFavoriteButton = "showFavoriteButton";
	public static final String myLocationButton = "myLocationButton";
	public static final String cleanMapButton = "cleanMapButton";
	public static final String searchagainButton = "searchagainButton";
	public static final String compassButton = "compassButton";
	
	/**
	 * These are the search entry points for nearby, route and navigation search.
	 */
	public static final String poiNearbySearchButton = "poiNearbySearchButton";
	public static final String routeSearchButton = "routeSearchButton";
	public static final String naviSearchButton = "naviSearchButton";
	
    /**
     * This block uses four-space indentation, unlike the tab-indented fields above. The values
     * follow the same camelCase style.
     */
    public static final String ugcButton = "ugcButton";
    public static final String offLineMapButton = "offLineMapButton";
    public static final String sharePositionButton = "sharePositionButton";
    public static final String favoriteButton = "favoriteButton";
    public static final String settingButton = "settingButton";
    
    /**
     * These step to the previous or next route.
     */
    public static final String routePrevBtn = "routePrevBtn";
    public static final String routeNextBtn = "routeNextBtn";
    
    public static final String feedback = "feedback";
    
}
