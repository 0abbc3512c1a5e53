/*
 * Reads Android connectivity state and turns it into either a proxy setting for the native engine
 * or a network type code. setProxy inspects the active network, pushes a proxy host and port, or
 * none, to AppEngine, and mirrors the choice in the static proxy fields. getNetworkType maps the
 * active network to one of the NETTYPE codes, returned as a decimal string. Most remaining helpers
 * catch exceptions and report false or null instead.
 */
package com.baidu.platform.comapi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.baidu.platform.comjni.engine.AppEngine;

public class NetworkUtils {
    /**
     * Codes that getNetworkType returns as strings: -1 when there is no active network, 0 for an
     * unmapped telephony type, 1 for wifi. The rest are assigned per telephony type there.
     */
    public static final int NETTYPE_NONE = -1;
    public static final int NETTYPE_OTHER = 0;
    public static final int NETTYPE_WIFI = 1;
    public static final int NETTYPE_2G = 2;
    public static final int NETTYPE_3G = 3;
    public static final int NETTYPE_4G = 4;
    public static final int NETTYPE_5 = 5;
    public static final int NETTYPE_6 = 6;
    public static final int NETTYPE_7 = 7;
    public static final int NETTYPE_8 = 8;
    public static final int NETTYPE_9 = 9;
    public static final int NETTYPE_10 = 10;
    /**
     * These hold the last proxy decision from setProxy. Host and port keep earlier values when
     * proxyEnabled goes false, so read the flag first.
     */
    public static boolean proxyEnabled = false;
    public static String proxyHost = "";
    public static int proxyPort = 0;
    
    /**
     * Nothing changes, and AppEngine is not called, when there is no active network, when it is
     * unavailable, or when its type name is neither wifi nor mobile.
     */
    public static void setProxy(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info != null && info.isAvailable()) {
            String typeName = info.getTypeName().toLowerCase();
            
            // A connected wifi network clears the engine proxy and the flag.
            if (typeName.equals("wifi") && info.isConnected()) {
                AppEngine.SetProxyInfo(null, 0);
                proxyEnabled = false;
            } else if (typeName.equals("mobile")
                    || (typeName.equals("wifi") && !isWifiConnected(info))) {
                
                // Reached for mobile, or for wifi that is not connected. proxyEnabled starts false
                // here, and only a matching prefix or default host sets it.
                String extraInfo = info.getExtraInfo();
                
                proxyEnabled = false;
                
                if (extraInfo != null) {
                    String extraInfoName = extraInfo.toLowerCase();
                    
                    // Matching uses the lower-cased extra info, so case does not matter. The first
                    // prefix group and the next prefix each select a fixed host with port 80.
                    if (extraInfoName.startsWith("cmwap")
                            || extraInfoName.startsWith("uniwap")
                            || extraInfoName.startsWith("3gwap")) {
                        proxyHost = "10.0.0.172";
                        proxyPort = 80;
                        proxyEnabled = true;
                    } else if (extraInfoName.startsWith("ctwap")) {
                        proxyHost = "10.0.0.200";
                        proxyPort = 80;
                        proxyEnabled = true;
                    } else {
                        // These prefixes set proxyEnabled to false, which it already is, so they
                        // and any unmatched name end with no proxy.
                        if (extraInfoName.startsWith("cmnet")
                                || extraInfoName.startsWith("uninet")
                                || extraInfoName.startsWith("ctnet")
                                || extraInfoName.startsWith("3gnet")) {
                            proxyEnabled = false;
                        }
                    }
                } else {
                    // Without extra info the system default proxy decides. Only the same two
                    // hosts, after trimming, enable it: the first keeps the system port and the
                    // second forces 80.
                    String defaultProxyHost = Proxy.getDefaultHost();
                    int defaultProxyPort = Proxy.getDefaultPort();
                    
                    if (defaultProxyHost != null
                            && defaultProxyHost.length() > 0) {
                        if ("10.0.0.172".equals(defaultProxyHost.trim())) {
                            proxyHost = "10.0.0.172";
                            proxyPort = defaultProxyPort;
                            proxyEnabled = true;
                        } else if ("10.0.0.200".equals(defaultProxyHost.trim())) {
                            proxyHost = "10.0.0.200";
                            proxyPort = 80;
                            proxyEnabled = true;
                        }
                    }
                }
                
                // Both branches inform the engine, so from here it agrees with proxyEnabled, e.g.
                // a first-group prefix sends that host with port 80.
                if (proxyEnabled) {
                    AppEngine.SetProxyInfo(proxyHost, proxyPort);
                } else {
                    AppEngine.SetProxyInfo(null, 0);
                }
            }
        }
    }
    
    public static boolean isSupported() {
        return true;
    }
    
    /**
     * context must be non-null, since getSystemService runs before the try. An exception from the
     * query yields null, the same as having no network.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = null;
        try {
            activeInfo = manager.getActiveNetworkInfo();
        } catch (Exception ex) {
        }
        return activeInfo;
    }
    
    /**
     * Unlike getActiveNetworkInfo, this checks context for null; a failed query also yields null.
     */
    public static NetworkInfo[] getAllNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        NetworkInfo[] infos = null;
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        
        try {
            infos = manager.getAllNetworkInfo();
        } catch (Exception ex) {
            
        }
        
        return infos;
    }
    
    public static String getNetworkType(Context context) {
        // Starts at NETTYPE_NONE, so no active network gives "-1".
        int netype = -1;
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info != null) {// connected to the internet
        	// Wifi is decided by the network type alone. Any other active type is classified by
        	// the telephony type, e.g. LTE gives "4", GPRS or EDGE "6", and an unlisted type "0".
        	if (info.getType() == ConnectivityManager.TYPE_WIFI) {
    			netype = NETTYPE_WIFI;
    		} else {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                int type = tm.getNetworkType();
                switch (type) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        netype = NETTYPE_6;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        netype = NETTYPE_9;
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        netype = NETTYPE_5;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        netype = NETTYPE_7;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        netype = NETTYPE_8;
                        break;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        netype = NETTYPE_2G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        netype = NETTYPE_4G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        netype = NETTYPE_10;
                        break;
                    default:
                        netype = NETTYPE_OTHER;
                        break;
                }
            }
        }
        return Integer.toString(netype);
    }
    
    public static boolean isSimReady(Context context) {
        boolean isAvaiable = false;
        
        try {
            // Enabled wifi counts as ready without checking the SIM or any connection. Otherwise
            // the SIM state must be 5 and the active network connected or connecting.
            if (!isWifiEnabled(context)) {
                TelephonyManager mTelephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (mTelephonyManager.getSimState() != 5) {
                    isAvaiable = false;
                } else {
                    ConnectivityManager cManager = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = cManager.getActiveNetworkInfo();
                    if (info == null || !info.isConnectedOrConnecting()) {
                        isAvaiable = false;
                    } else {
                        isAvaiable = true;
                    }
                }
            } else {
                // wifi
                isAvaiable = true;
            }
        } catch (Exception e) {
            // Any exception reports not ready.
            isAvaiable = false;
        }
        return isAvaiable;
    }
    
    /**
     * True only when the active network is of wifi type and connected. A null context, manager or
     * active info, or an exception, gives false.
     */
    public static boolean isWifiActive(Context context) {
		if (context == null) {
			return false;
		}
		
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}
		
		try {
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetInfo == null) {
				return false;
			}
			
			return ConnectivityManager.TYPE_WIFI == activeNetInfo.getType() && activeNetInfo.isConnected();
		} catch (Exception ex) { }
		
		return false;
	} 
    
    /**
     * Only WIFI_STATE_ENABLED counts; other states, or an exception leaving -1, give false.
     * context must be non-null.
     */
    public static boolean isWifiEnabled(Context context) {
    	WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    	int wifiState = -1;
    	
    	try {
    		wifiState = wifiManager.getWifiState();
    	} catch (Exception ex) { }
    	
    	return (wifiState == WifiManager.WIFI_STATE_ENABLED);
    }
    
    /**
     * Same test as isWifiActive but on a given NetworkInfo; setProxy uses it to send unconnected
     * wifi to the mobile branch.
     */
    private static boolean isWifiConnected(NetworkInfo activeNetInfo) {
    	if (activeNetInfo == null) {
			return false;
		}
		
		try {
			return ConnectivityManager.TYPE_WIFI == activeNetInfo.getType() && activeNetInfo.isConnected();
		} catch (Exception ex) { }
		
		return false;
    }
}
