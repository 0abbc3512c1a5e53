package com.baidu.voicerecognition.android;

/** Settings of the voice SDK; Configuration overrides them from a properties file. */
class Constants {
    static String sInputUrl = "http://vse.example/echo.fcgi";
    static String sSearchUrl = "http://vse.example/echo.fcgi";
    static String sUserDataServerUrl = null;
    static int debugMask = 0;
    static int logLevel = android.util.Log.WARN;
    static final String BDVR_IS_OPEN_RESULT_TO_SERVER_MD5 = "bdvr_is_open_result_to_server";
}
