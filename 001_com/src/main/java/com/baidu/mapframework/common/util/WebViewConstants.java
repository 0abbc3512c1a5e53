/*
 * Holds shared string constants: key names for WebView settings and a few fixed page addresses,
 * one of them a page inside the app's bundled assets.
 */
package com.baidu.mapframework.common.util;

public class WebViewConstants {
    
    // webview的url key
    public static final String URL_KEY = "webview_url";
    // webview的title key
    public static final String TITLE_KEY = "webview_title";
    
    //webview的content type
    public static final String CONTENT_TYPE_KEY = "webview_content_type";
    
    //webview的type
    public static final String CLIENT_TYPE_KEY = "webview_client_type";
    /**
     * Key for the client type used when a page opens a new window, kept apart from the main
     * WebView's client type key.
     */
    public static final String NEW_WINDOW_CLIENT_TYPE_KEY = "new_window_client_type";
    
    public static final String RECOMMEND_URL = "http://map.example/zt/recommend/high.html";
    public static final String WAIMAI_URL = "http://takeout.example";
    public static final String TAKEOUT_TEMPLATE_URL = "file:///android_asset/takeout/template/index.html" ;
    public static final String HAPPY_URL = "http://map.example/zt/happy/mobile";
    
    public static final String STREET_SCAPE_TYPE_KEY = "street_scape_type";
}
