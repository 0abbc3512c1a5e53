/*
 * Typed getters and setters over the app's default SharedPrefs, each reading or writing one key
 * from the constants below with its own default. prefs() fetches the store again on every call,
 * and this class caches nothing. Several getters are aliases: is3DEnabled reads the 3D gesture
 * key, isFavoriteLayerEnabled and isMultiLayerEnabled read the favourite layer key, and
 * isGenericSelectable and isFollowEnabled read the indoor layer key. The login flags go to
 * AccountPrefs, not to this store.
 */
package com.baidu.mapframework.common.prefs;

import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.baidumaps.account.AccountPrefs;

/**
 * The application's settings and remembered values, in the default preferences file. Where the
 * code reads one value under two names, both read the same key.
 */
public class AppPrefs {
    private static final AppPrefs INSTANCE = new AppPrefs();

    /**
     * A missing key reads as true, so a fresh install counts as a first launch until
     * setFirstLaunch(false) is written.
     */
    private static final String FIRST_LAUNCH = "first_launch";
    private static final String APP_VERSION_CODE = "app_version_code";
    private static final String GESTURE_3D = "3d_gesture";
    private static final String ALL_BRIGHT = "all_bright";
    private static final String POI_LIST_IMAGE = "poilist_show_image_without_wifi";
    private static final String RECEIVE_PUSH = "receive_push";
    private static final String STREET_ROAD = "street_road_enabled";
    private static final String FAVOURITE_LAYER = "favourite_layer_switch";
    private static final String INDOOR_LAYER = "indoor_layer_switch";
    private static final String SATELLITE = "satellite_mode";
    private static final String FOLLOW = "follow_enabled";
    private static final String ANIMATION = "animation_enabled";
    private static final String DEFAULT_CITY_ID = "default_city_id";
    private static final String LAST_LOC_CITY_ID = "last_loc_city_id";
    private static final String LAST_LOC_CITY_NAME = "last_loc_city_name";
    private static final String FIRST_LOC_CITY_ID = "first_loc_city_id";
    private static final String OFFLINE_UPDATE_TIME = "offline_update_time";
    private static final String OFFLINE_TIP_TIME = "offline_tip_time";
    private static final String SDCARD_CHECK_TIME = "sdcard_check_time";
    private static final String SHARE_LOC_SHORTCUT = "share_loc_shortcut_shown";
    private static final String TONIGHT_HOTEL_DATE = "tonight_hotel_clicked_date";
    private static final String CLEAR_OVERLAY = "clear_overlay";
    private static final String CONFIG_VALUE = "config_value";

    public static AppPrefs getInstance() {
        return INSTANCE;
    }

    /**
     * Looks the store up on each call instead of holding it in a field, so every accessor depends
     * on the application instance at the time of the call.
     */
    private SharedPrefs prefs() {
        return SharedPrefs.getDefault(BaiduMapApplication.getInstance());
    }

    public boolean isFirstLaunch() {
        return prefs().getBoolean(FIRST_LAUNCH, true);
    }

    public void setFirstLaunch(boolean value) {
        prefs().putBoolean(FIRST_LAUNCH, value);
    }

    public int getAppVersionCode() {
        return prefs().getInt(APP_VERSION_CODE, 0);
    }

    public void setAppVersionCode(int value) {
        prefs().putInt(APP_VERSION_CODE, value);
    }

    public boolean is3DGesture() {
        return prefs().getBoolean(GESTURE_3D, true);
    }

    /**
     * Same value as is3DGesture, with the same default of true when the key was never stored.
     */
    public boolean is3DEnabled() {
        return is3DGesture();
    }

    public void set3DGesture(boolean value) {
        prefs().putBoolean(GESTURE_3D, value);
    }

    public boolean isAllBright() {
        return prefs().getBoolean(ALL_BRIGHT, false);
    }

    public void setAllBright(boolean value) {
        prefs().putBoolean(ALL_BRIGHT, value);
    }

    /** 2 means off; 0 and 1 mean on. */
    public int getPoiListShowImageWithoutWifi() {
        // An unset key reads as 0, which by the rule above counts as on.
        return prefs().getInt(POI_LIST_IMAGE, 0);
    }

    public void setPoiListShowImageWithoutWifi(int value) {
        prefs().putInt(POI_LIST_IMAGE, value);
    }

    public boolean isReceivePush() {
        // Push is on when the key was never stored.
        return prefs().getBoolean(RECEIVE_PUSH, true);
    }

    public void setReceivePush(boolean value) {
        prefs().putBoolean(RECEIVE_PUSH, value);
    }

    public boolean isStreetRoadEnabled() {
        return prefs().getBoolean(STREET_ROAD, false);
    }

    public void setStreetRoadEnabled(boolean value) {
        prefs().putBoolean(STREET_ROAD, value);
    }

    public boolean isFavouriteLayerSwitch() {
        return prefs().getBoolean(FAVOURITE_LAYER, true);
    }

    /**
     * Both aliases read the favourite layer key, so setFavouriteLayerSwitch changes all three
     * answers at once; the default is true.
     */
    public boolean isFavoriteLayerEnabled() {
        return isFavouriteLayerSwitch();
    }

    public boolean isMultiLayerEnabled() {
        return isFavouriteLayerSwitch();
    }

    public void setFavouriteLayerSwitch(boolean value) {
        prefs().putBoolean(FAVOURITE_LAYER, value);
    }

    public boolean isIndoorLayerSwitch() {
        return prefs().getBoolean(INDOOR_LAYER, true);
    }

    /**
     * Reads the indoor layer key, as isFollowEnabled does, so setIndoorLayerSwitch changes all
     * three answers.
     */
    public boolean isGenericSelectable() {
        return isIndoorLayerSwitch();
    }

    public void setIndoorLayerSwitch(boolean value) {
        prefs().putBoolean(INDOOR_LAYER, value);
    }

    public boolean isSatelliteMode() {
        // Satellite mode is off when the key was never stored.
        return prefs().getBoolean(SATELLITE, false);
    }

    public boolean isFollowEnabled() {
        // the base map's "follow" switch is the indoor layer (MapStateController, GenericItem)
        return isIndoorLayerSwitch();
    }

    public boolean isAnimationEnabled() {
        // Animation is on when unset.
        return prefs().getBoolean(ANIMATION, true);
    }

    public int getDefaultCityId() {
        // The city ids here and below default to 0, so a stored 0 and a missing value read the
        // same.
        return prefs().getInt(DEFAULT_CITY_ID, 0);
    }

    public void setDefaultCityId(int value) {
        prefs().putInt(DEFAULT_CITY_ID, value);
    }

    public int getLastLocCityId() {
        return prefs().getInt(LAST_LOC_CITY_ID, 0);
    }

    public void setLastLocCityId(int value) {
        prefs().putInt(LAST_LOC_CITY_ID, value);
    }

    public String getLastLocCityName() {
        // Returns an empty string, not null, when no name is stored.
        return prefs().getString(LAST_LOC_CITY_NAME, "");
    }

    public void setLastLocCityName(String value) {
        prefs().putString(LAST_LOC_CITY_NAME, value);
    }

    public int getFirstLocCityId() {
        return prefs().getInt(FIRST_LOC_CITY_ID, 0);
    }

    public void setFirstLocCityId(int value) {
        prefs().putInt(FIRST_LOC_CITY_ID, value);
    }

    public long getOfflineUpdateTime() {
        // The offline update and tip times are longs defaulting to 0; the sdcard check time below
        // is kept as an int.
        return prefs().getLong(OFFLINE_UPDATE_TIME, 0);
    }

    public void setOfflineUpdateTime(long value) {
        prefs().putLong(OFFLINE_UPDATE_TIME, value);
    }

    public long getOfflineTipTime() {
        return prefs().getLong(OFFLINE_TIP_TIME, 0);
    }

    public void setOfflineTipTime(long value) {
        prefs().putLong(OFFLINE_TIP_TIME, value);
    }

    public int getSdcardCheckTime() {
        return prefs().getInt(SDCARD_CHECK_TIME, 0);
    }

    public void setSdcardCheckTime(int value) {
        prefs().putInt(SDCARD_CHECK_TIME, value);
    }

    public boolean isShareLocShortcutShown() {
        // Defaults to false, so the shortcut counts as not yet shown.
        return prefs().getBoolean(SHARE_LOC_SHORTCUT, false);
    }

    public void setShareLocShortcutShown(boolean value) {
        prefs().putBoolean(SHARE_LOC_SHORTCUT, value);
    }

    public void setTonightHotelClickedDate(String value) {
        prefs().putString(TONIGHT_HOTEL_DATE, value);
    }

    public void setClearOverlay(int value) {
        prefs().putInt(CLEAR_OVERLAY, value);
    }

    public String getConfigValue() {
        // Returns an empty string when unset.
        return prefs().getString(CONFIG_VALUE, "");
    }

    /** The account flags are AccountPrefs' keys. */
    public void setLogin(int value) {
        // A new AccountPrefs is built on each call, and the same holds for setLoginJust and
        // setLogout.
        new AccountPrefs().setLogin(value);
    }

    public void setLoginJust(int value) {
        new AccountPrefs().setLoginJust(value);
    }

    public void setLogout(int value) {
        new AccountPrefs().setLogout(value);
    }
}
