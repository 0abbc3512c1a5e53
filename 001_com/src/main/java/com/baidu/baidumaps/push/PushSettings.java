/*
 * Singleton over the "map_pref" SharedPreferences keys "push_enabled" and "first_push", both of
 * which default to true when never written. setPushEnabled commits the flag and then starts or
 * stops push through PushRegistrar. isFirstPush and setFirstPush gate the one-time notice in
 * BasePushHandler.handleClick.
 */
package com.baidu.baidumaps.push;

import android.content.Context;
import android.content.SharedPreferences;

public class PushSettings {

    /**
     * Created with the first Context passed; later contexts are ignored.
     */
    private static PushSettings instance = null;
    public Context context;

    public static PushSettings getInstance(Context context) {
        if (instance == null) {
            instance = new PushSettings(context);
        }
        return instance;
    }

    private PushSettings(Context context) {
        this.context = context;
    }

    public boolean isPushEnabled()
    {
        SharedPreferences mapPref = context.getSharedPreferences("map_pref", Context.MODE_PRIVATE);
        return mapPref.getBoolean("push_enabled", true);
    }
    
    public void setPushEnabled(boolean enabled)
    {
        SharedPreferences mapPref = context.getSharedPreferences("map_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mapPref.edit();
        editor.putBoolean("push_enabled", enabled);
        // commit writes synchronously, so the flag is stored before push is started or stopped.
        editor.commit();

        if (enabled) {
            // startPush only acts once a token has been received, so enabling before then only
            // records the preference.
            PushRegistrar.getInstance(context).startPush();
        } else {
            PushRegistrar.getInstance(context).stopPush();
        }
    }

    public boolean isFirstPush() {
        SharedPreferences mapPref = context.getSharedPreferences("map_pref", Context.MODE_PRIVATE);
        return mapPref.getBoolean("first_push", true);
    }
    
    public void setFirstPush(boolean isFirst) {
        SharedPreferences mapPref = context.getSharedPreferences("map_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mapPref.edit();
        editor.putBoolean("first_push", isFirst);
        editor.commit();
    }
}
