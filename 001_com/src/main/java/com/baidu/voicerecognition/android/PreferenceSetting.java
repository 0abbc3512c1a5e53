package com.baidu.voicerecognition.android;

import android.content.Context;
import android.content.SharedPreferences;

/** Small persisted settings of the voice SDK. */
class PreferenceSetting {
    private static final String NAME = "bdvr_preferences", KEY_VTLN = "vtln", KEY_VTLN_SUM = "vtln_sum";

    private static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** Stored VTLN value, or -1 when absent or when its check sum does not match. */
    static int getVtlnWithCheckSum(Context c) {
        int v = prefs(c).getInt(KEY_VTLN, -1);
        return prefs(c).getInt(KEY_VTLN_SUM, 0) == (v ^ 0x5a5a) ? v : -1;
    }

    static void setVtlnWithCheckSum(Context c, int vtln) {
        prefs(c).edit().putInt(KEY_VTLN, vtln).putInt(KEY_VTLN_SUM, vtln ^ 0x5a5a).commit();
    }

    static boolean getBoolean(Context c, String key, boolean def) {
        return prefs(c).getBoolean(key, def);
    }

    static void setBoolean(Context c, String key, boolean value) {
        prefs(c).edit().putBoolean(key, value).commit();
    }
}
