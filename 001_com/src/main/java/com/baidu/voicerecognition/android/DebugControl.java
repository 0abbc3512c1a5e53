package com.baidu.voicerecognition.android;

/** Debug overrides read by Configuration; -1 (or null) means unset. */
class DebugControl {
    static int sNetworkPackSize = -1;
    static int sConnectTimeout = -1;
    static int sMaxUserDataSize = -1;
    static int sUserDataTimeOutInMilliSeconds = -1;
    static String sUserDataServerUrl = null;
    static final String DEBUG_EXPORT_DIRECTORY = "/sdcard/bdvr_debug/";
}
