/*
 * Stores navigation preferences in one private SharedPreferences file, with one key per setting.
 * Getters pass a default that is returned while the key has never been written. Setters write
 * immediately with commit, which finishes the write before returning. resetAll restores the
 * defaults of seven settings through private reset helpers and leaves the first-use flag and the
 * camera-speak, over-speed, straight and Ly TTS values as stored. The default in each getter and
 * in its reset helper is written separately, so the two must be changed together.
 */
package com.baidu.navi.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * Navi Settings.
 */
public class NaviSettings {
    /**
     * Name of the preferences file; renaming it leaves earlier values behind in the old file, so
     * every setting would read as its default.
     */
    private static final String prefsName = "navsetting";

    private static final String keyFirstUse = "PREF_NAVI_FIRST_USE";
    private static final String keyDayAndNightMode = "NAVI_MODE_DAY_AND_NIGHT";
    private static final String keyAlwaysBright = "NAVI_ALWAYS_BRIGHT";
    private static final String keyCameraSpeakNotify = "NAVI_CAMERA_SPEAK_NOTIFY";
    private static final String keyOverSpeed = "NAVI_OVER_SPEED";
    private static final String keyRouteCondition = "NAVI_ROUTE_CONDITION";
    private static final String keyStraight = "NAVI_STRAIGHT";
    private static final String keyLandscapeEnable = "NAVI_LANDSCAPE_ENABLE";
    private static final String keyVoiceMode = "NAVI_VOICE_MODE";
    private static final String keyBasemapState = "nav_basemap_state";
    private static final String keyScaleLevel = "nav_scale_level";

    /**
     * Unlike the other keys this one is public, so it can be used outside this class.
     */
    public static final String keyUseLyTts = "NAVI_USE_LY_TTS";

    /**
     * Each write opens an editor from a fresh getPrefs lookup and calls commit, which writes
     * synchronously on the calling thread.
     */
    public static void setLandscapeEnabled(Context mContext, boolean enable) {
        SharedPreferences sp = getPrefs(mContext);
        Editor editor = sp.edit();
        editor.putBoolean(keyLandscapeEnable, enable);
        editor.commit();
    }

    public static boolean isLandscapeEnabled(Context ctx) {
        // Landscape defaults to enabled, the same value resetLandscapeEnabled writes.
        return getPrefs(ctx).getBoolean(keyLandscapeEnable, true);
    }

    private static void resetLandscapeEnabled(Context mContext) {
        SharedPreferences sp = getPrefs(mContext);
        Editor editor = sp.edit();
        editor.putBoolean(keyLandscapeEnable, true);
        editor.commit();
    }

    public static void setBasemapState(Context mContext, String state) {
        SharedPreferences sp = getPrefs(mContext);
        Editor editor = sp.edit();
        editor.putString(keyBasemapState, state);
        editor.commit();
    }

    public static String getBasemapState(Context mContext) {
        // The default literal must stay identical to the two literals in resetBasemapState, which
        // reads the stored value and rewrites it.
        return getPrefs(mContext).getString(keyBasemapState, "3D车头向上-导航态");
    }

    private static void resetBasemapState(Context mContext) {
        SharedPreferences sp = getPrefs(mContext);
        String mapState = sp.getString(keyBasemapState, "3D车头向上-导航态");
        // A stored value equal to this literal survives resetAll; any other value, including a
        // missing key, is overwritten with the default state.
        if (!mapState.equals("一键全览")) {
            Editor editor = sp.edit();
            editor.putString(keyBasemapState, "3D车头向上-导航态");
            editor.commit();
        }
    }

    public static void setScaleLevel(Context mContext, int level) {
        SharedPreferences sp = getPrefs(mContext);
        Editor editor = sp.edit();
        editor.putInt(keyScaleLevel, level);
        editor.commit();
    }

    public static int getScaleLevel(Context mContext) {
        // Level 18 is used until a level is stored, and resetScaleLevel writes the same number.
        return getPrefs(mContext).getInt(keyScaleLevel, 18);
    }

    private static void resetScaleLevel(Context mContext) {
        SharedPreferences sp = getPrefs(mContext);
        Editor editor = sp.edit();
        editor.putInt(keyScaleLevel, 18);
        editor.commit();
    }

    public static void setAlwaysBright(Context ctx, boolean always) {
        SharedPreferences sp = getPrefs(ctx);
        Editor editor = sp.edit();
        editor.putBoolean(keyAlwaysBright, always);
        editor.commit();
    }

    public static boolean isAlwaysBright(Context ctx) {
        return getPrefs(ctx).getBoolean(keyAlwaysBright, true);
    }

    private static void resetAlwaysBright(Context ctx) {
        SharedPreferences sp = getPrefs(ctx);
        Editor editor = sp.edit();
        editor.putBoolean(keyAlwaysBright, true);
        editor.commit();
    }

    public static boolean isFirstUse(Context ctx) {
        // Reads true until setFirstUse stores false; resetAll does not touch this key, so the flag
        // persists across resets.
        return getPrefs(ctx).getBoolean(keyFirstUse, true);
    }

    public static void setFirstUse(Context ctx, boolean show) {
        SharedPreferences sp = getPrefs(ctx);
        Editor editor = sp.edit();
        editor.putBoolean(keyFirstUse, show);
        editor.commit();
    }

    public static void setDayAndNightMode(Context ctx, int mode) {
        SharedPreferences sp = getPrefs(ctx);
        Editor editor = sp.edit();
        editor.putInt(keyDayAndNightMode, mode);
        editor.commit();
    }

    public static int getDayAndNightMode(Context ctx) {
        // Mode 0 is the default both here and in resetDayAndNightMode; what other modes mean is
        // left to callers.
        return getPrefs(ctx).getInt(keyDayAndNightMode, 0);
    }

    private static void resetDayAndNightMode(Context ctx) {
        SharedPreferences sp = getPrefs(ctx);
        Editor editor = sp.edit();
        editor.putInt(keyDayAndNightMode, 0);
        editor.commit();
    }

    public static boolean isCameraSpeakNotify(Context ctx) {
        return getPrefs(ctx).getBoolean(keyCameraSpeakNotify, false);
    }

    private static void resetCameraSpeakNotify(Context ctx) {
        SharedPreferences sp = getPrefs(ctx);
        sp.edit().putBoolean(keyCameraSpeakNotify, false).commit();
    }

    /**
     * The argument is stored unchanged despite its name: passing true makes isCameraSpeakNotify
     * return true.
     */
    public static void setCameraSpeakNotify(Context ctx, boolean disable) {
        SharedPreferences sp = getPrefs(ctx);
        sp.edit().putBoolean(keyCameraSpeakNotify, disable).commit();
    }

    public static void setOverSpeed(Context ctx, boolean value) {
        SharedPreferences sp = getPrefs(ctx);
        sp.edit().putBoolean(keyOverSpeed, value).commit();
    }

    public static boolean isOverSpeed(Context ctx) {
        return getPrefs(ctx).getBoolean(keyOverSpeed, false);
    }

    private static void resetOverSpeed(Context ctx) {
        SharedPreferences sp = getPrefs(ctx);
        sp.edit().putBoolean(keyOverSpeed, false).commit();
    }

    public static void setRouteCondition(Context ctx, boolean value) {
        SharedPreferences sp = getPrefs(ctx);
        sp.edit().putBoolean(keyRouteCondition, value).commit();
    }

    public static boolean isRouteCondition(Context ctx) {
        return getPrefs(ctx).getBoolean(keyRouteCondition, false);
    }

    private static void resetRouteCondition(Context ctx) {
        SharedPreferences sp = getPrefs(ctx);
        sp.edit().putBoolean(keyRouteCondition, false).commit();
    }

    public static void setStraight(Context ctx, boolean value) {
        SharedPreferences sp = getPrefs(ctx);
        sp.edit().putBoolean(keyStraight, value).commit();
    }

    public static boolean isStraight(Context ctx) {
        return getPrefs(ctx).getBoolean(keyStraight, false);
    }

    private static void resetStraight(Context ctx) {
        SharedPreferences sp = getPrefs(ctx);
        sp.edit().putBoolean(keyStraight, false).commit();
    }

    public static void setUseLyTts(Context ctx, boolean useLYTTS) {
        SharedPreferences sp = getPrefs(ctx);
        sp.edit().putBoolean(keyUseLyTts, useLYTTS).commit();
    }

    public static boolean isUseLyTts(Context ctx) {
        // Defaults to true, so the flag reads as enabled until disableUseLyTts or setUseLyTts(ctx,
        // false) stores false.
        return getPrefs(ctx).getBoolean(keyUseLyTts, true);
    }

    public static void disableUseLyTts(Context ctx) {
        SharedPreferences sp = getPrefs(ctx);
        sp.edit().putBoolean(keyUseLyTts, false).commit();
    }

    private static SharedPreferences getPrefs(Context mContext) {
        // MODE_PRIVATE keeps the file private to this app; every accessor in the class goes
        // through this lookup, so all keys share one file.
        return mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static void setVoiceMode(Context ctx, int mode) {
        SharedPreferences sp = getPrefs(ctx);
        Editor editor = sp.edit();
        editor.putInt(keyVoiceMode, mode);
        editor.commit();
    }

    public static int getVoiceMode(Context ctx) {
        // Voice mode 0 is the default and the value resetVoiceMode writes.
        return getPrefs(ctx).getInt(keyVoiceMode, 0);
    }

    private static void resetVoiceMode(Context ctx) {
        SharedPreferences sp = getPrefs(ctx);
        Editor editor = sp.edit();
        editor.putInt(keyVoiceMode, 0);
        editor.commit();
    }

    /**
     * Each helper commits on its own, so these are seven separate writes in this order rather than
     * one batch. A reader on another thread may see some settings reset and others not yet.
     */
    public static void resetAll(Context context) {
        resetBasemapState(context);
        resetScaleLevel(context);
        resetAlwaysBright(context);
        resetDayAndNightMode(context);
        resetLandscapeEnabled(context);
        resetRouteCondition(context);
        resetVoiceMode(context);
    }
}
