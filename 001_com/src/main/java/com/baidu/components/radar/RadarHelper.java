/*
 * Stores boolean flags in the private "component_radar" preferences file; a key never set reads as
 * false.
 */
package com.baidu.components.radar;

import android.content.Context;
import android.content.SharedPreferences;

/** The radar's flags, kept in its own preferences file. */
public class RadarHelper {
    private final SharedPreferences prefs;

    public RadarHelper(Context context) {
        prefs = context.getSharedPreferences("component_radar", Context.MODE_PRIVATE);
    }

    public void putBoolean(String key, boolean value) {
        // commit writes synchronously, so a later getBoolean sees the value.
        prefs.edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }
}
