package com.baidu.voicerecognition.android;

import android.content.Context;
import android.provider.Settings;

class Device {
    /** Stable id of this device for the server (Android id). */
    static String getDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }
}
