/*
 * Answers questions about the device's network through ConnectivityManager and TelephonyManager.
 * It gives a numeric code for the active network type, whether any network is connected, a read
 * buffer size matched to link speed, and the content length of an HTTP resource. updateProxy
 * decides whether the native engine should use a carrier proxy, records the choice in the public
 * static proxy fields and passes it to AppEngine.SetProxyInfo. Those fields are shared state, and
 * proxyMode must be set to 0 or 1 before updateProxy for a WiFi connection to change anything.
 */
package com.baidu.navi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;

import com.baidu.platform.comjni.engine.AppEngine;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network utilities. Updates proxy when network is available.
 */
public class NetworkUtil {

    /**
     * Codes returned as a decimal string by getNetworkTypeCode; the mapping below produces only 0,
     * 1, 2, 5, 6, 7, 8 and 9.
     */
    public static final int NET_TYPE_0 = 0;
    public static final int NET_TYPE_1 = 1;
    public static final int NET_TYPE_2 = 2;
    public static final int NET_TYPE_3 = 3;
    public static final int NET_TYPE_4 = 4;
    public static final int NET_TYPE_5 = 5;
    public static final int NET_TYPE_6 = 6;
    public static final int NET_TYPE_7 = 7;
    public static final int NET_TYPE_8 = 8;
    public static final int NET_TYPE_9 = 9;
    public static final int NET_TYPE_10 = 10;

    /**
     * Fallback buffer size in bytes, used for a null Context, no active network, or a type that is
     * neither WiFi nor mobile.
     */
    public static final int BUFFER_SIZE_DEFAULT = 4096;

    /** Proxy mode: 1 clears the proxy on WiFi; 0 applies carrier proxy detection on WiFi as well. */
    public static int proxyMode = -1;
    public static String proxyExtra = "";
    /**
     * Written by updateProxy; when useProxy ends false, proxyHost and proxyPort keep whatever
     * values an earlier call stored.
     */
    public static boolean useProxy = false;
    public static String proxyHost = "";
    public static int proxyPort = 0;

    public static int netTypeCache;

    public static boolean isEnabled() {
        return true;
    }

    /**
     * Get current network type.
     * 
     * @return Code of active network type.
     */
    public static String getNetworkTypeCode(Context context) {
        // Stays 0 when there is no active network, when the lookup throws, or when the mobile
        // subtype is not listed below, such as LTE.
        int netype = NET_TYPE_0;
        ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;

        try {
            info = cManager.getActiveNetworkInfo();
        } catch (Exception e) {
            // treated as no active network
        }

        if (info != null) {
            // An active WiFi network returns "1" without asking TelephonyManager; otherwise the
            // cellular subtype decides the code, for example HSDPA gives "8".
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                netype = NET_TYPE_1;
            } else {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                int type = tm.getNetworkType();
                switch (type) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    netype = NET_TYPE_6;
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    netype = NET_TYPE_9;
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    netype = NET_TYPE_5;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    netype = NET_TYPE_7;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    netype = NET_TYPE_8;
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    netype = NET_TYPE_2;
                    break;
                }
            }
        }
        return Integer.toString(netype);
    }

    /**
     * 判断网络是否连接
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity != null) {
            try {
                // Any network reported as CONNECTED counts, not only the active one; an exception
                // is treated as no connection.
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                // treated as not connected
            }
        }
        return false;
    }

    /**
     * Get file content size by uri.
     * 
     * @return Content length of path.
     */
    public static long getContentLength(final Context context, final String uriString) {
        // -1 is returned for a blank URI, no connection, a non-200 reply or any exception;
        // HttpURLConnection also reports -1 when the reply carries no length header.
        long contentLength = -1;
        if (uriString == null || uriString.trim().length() == 0) {
            return contentLength;
        }
        if (!NetworkUtil.isNetworkConnected(context)) {
            return contentLength;
        }
        HttpURLConnection connection = null;
        try {
            URL url = new URL(uriString);
            connection = (HttpURLConnection) url.openConnection();

            // A 2000 ms connect timeout bounds connection setup; the response body is never read,
            // only the status and the length header.
            connection.setConnectTimeout(2000);
            connection.setRequestMethod("GET");
            connection.connect();

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                contentLength = connection.getContentLength();
            }

        } catch (Exception e) {
            // keep the length known so far
        } finally {
            if (connection != null) {
                // The finally block disconnects on every path once a connection object exists.
                connection.disconnect();
            }
        }
        return contentLength;
    }

    /**
     * Update proxy info locates proxy host and port.
     */
    public static void updateProxy(final Context context) {
        ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cManager.getActiveNetworkInfo();

        // With no usable active network the method returns before touching the static fields or
        // the engine.
        if (info == null || !info.isAvailable()) {
            return;
        }

        // The type name is compared in lower case. WiFi with proxyMode 1 clears the engine proxy,
        // while WiFi with proxyMode 0 or any mobile network goes through carrier detection. Any
        // other combination changes nothing, including WiFi with the default mode of -1.
        String typeName = info.getTypeName().toLowerCase();

        // Cancel http proxy
        if (typeName.equals("wifi") && 1 == proxyMode) {
            AppEngine.SetProxyInfo(null, 0);
            useProxy = false;
        } else if (typeName.equals("mobile") || (typeName.equals("wifi") && proxyMode == 0)) {
            String extraInfo = info.getExtraInfo();

            // useProxy is reset first, so a proxy set by an earlier call is dropped unless a rule
            // below matches again.
            useProxy = false;
            if (extraInfo != null) {
                extraInfo = extraInfo.toLowerCase();
                if (extraInfo.startsWith("cmwap") || extraInfo.startsWith("uniwap") || extraInfo.startsWith("3gwap")) {

                    // Matching is by prefix on the lower-cased extra info, so "cmwap" followed by
                    // any suffix selects this host on port 80.
                    proxyHost = "10.0.0.172";
                    proxyPort = 80;
                    useProxy = true;
                } else if (extraInfo.startsWith("ctwap")) {
                    proxyHost = "10.0.0.200";
                    proxyPort = 80;
                    useProxy = true;
                } else if (extraInfo.startsWith("cmnet") || extraInfo.startsWith("uninet")
                        || extraInfo.startsWith("ctnet") || extraInfo.startsWith("3gnet")) {
                    // The net APNs, and any prefix not listed, leave useProxy false, so the engine
                    // proxy is cleared below.
                    useProxy = false;
                }
            } else {
                // Without extra info the system default proxy is used, but only when it is one of
                // the two known carrier hosts. The port comes from the system for the first host
                // and is fixed at 80 for the second.
                String defaultProxyHost = Proxy.getDefaultHost();
                int defaultProxyPort = Proxy.getDefaultPort();

                if (defaultProxyHost != null && defaultProxyHost.length() > 0) {
                    if ("10.0.0.172".equals(defaultProxyHost.trim())) {
                        proxyHost = "10.0.0.172";
                        proxyPort = defaultProxyPort;
                        useProxy = true;
                    } else if ("10.0.0.200".equals(defaultProxyHost.trim())) {
                        proxyHost = "10.0.0.200";
                        proxyPort = 80;
                        useProxy = true;
                    }
                }
            }
            // Every path through this branch ends by passing the decision to the engine, which is
            // given null and 0 when no proxy applies.
            if (useProxy) {
                AppEngine.SetProxyInfo(proxyHost, proxyPort);
            } else {
                AppEngine.SetProxyInfo(null, 0);
            }
        }
    }

    /**
     * Gets buffer size.
     * 
     * @return Adaptive buffer size of current network.
     */
    public static int getBufferSize(final Context context) {
        // A null Context yields the default instead of failing on getSystemService.
        if (context == null) {
            return BUFFER_SIZE_DEFAULT;
        }

        int bufSize = BUFFER_SIZE_DEFAULT;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return bufSize;
        }
        // WiFi gets 128 KiB, LTE and HSPA+ get 64 KiB, the listed 2G types 4 KiB and other mobile
        // subtypes 32 KiB; any other connection type keeps 4096 bytes.
        switch (networkInfo.getType()) {
        case ConnectivityManager.TYPE_WIFI:
            bufSize = 128 * 1024;
            break;
        case ConnectivityManager.TYPE_MOBILE:
            switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                bufSize = 64 * 1024;
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                bufSize = 4 * 1024;
                break;
            default:
                bufSize = 32 * 1024;
                break;
            }
            break;
        }

        return bufSize;
    }
}
