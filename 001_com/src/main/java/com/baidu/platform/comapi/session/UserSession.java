/*
 * Wraps one native UserInfoSecure object for the user session. getInstance creates and initializes
 * it, then registers a Handler for message 539, whose messages go through a SessionDispatcher to
 * the SessionListener. submitUserInfo gathers device details from DeviceInfo, an optional bduss
 * string and two place strings into a Bundle for the native object, and startSync then triggers
 * the native sync. Session id, login state and logout are read from or passed to the native
 * object. release unregisters the handler, frees the native object and clears the singleton.
 */
package com.baidu.platform.comapi.session;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.platform.comapi.util.DeviceInfo;
import com.baidu.platform.comjni.engine.MessageProxy;
import com.baidu.platform.comjni.tools.JNITools;

public class UserSession {
    /**
     * Public and mutable; release sets it back to null so the next getInstance creates a new
     * native object.
     */
    public static UserSession instance = null;
    private com.baidu.platform.comjni.map.userinfosecure.UserInfoSecure secureInfo = null;
    private SessionDispatcher dispatcher = null;
    private Handler handler = null;
    
    /**
     * The instance is kept even if initialize fails. With no native object, getSessionId returns
     * -1, isLoggedIn returns false, and submit, sync and logout do nothing.
     */
    public static UserSession getInstance() {
        if (instance == null)
        {
            instance = new UserSession();
            instance.initialize();
        }
        
        return instance;
    }
    
    private boolean initialize() {
        if (secureInfo != null)
            return true;
        
        secureInfo = new com.baidu.platform.comjni.map.userinfosecure.UserInfoSecure();
        // Two failure points: create returning 0, or init returning false. The init failure also
        // releases the created object before the field is cleared.
        if (secureInfo.create() == 0) {
            secureInfo = null;
            return false;
        }
        
        if (!secureInfo.init()) {
            secureInfo.release();
            secureInfo = null;
            return false;
        }
        
        // An existing dispatcher is reused, so a listener set on it survives a repeated
        // initialize.
        if (dispatcher == null) {
            dispatcher = new SessionDispatcher();
        }
        
        // Bound to the Looper of the thread that called getInstance, so onResult2 runs on that
        // thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // release nulls dispatcher, so messages still queued after release are dropped
                // here.
                if (dispatcher != null) {
                    dispatcher.dispatchMessage(msg);
                    super.handleMessage(msg);
                }
            }
        };
        
        MessageProxy.registerMessageHandler(539, handler);
        
        return true;
        
    }
    
    public static void release() {
        if (instance == null)
            return;
        
        if (instance.secureInfo != null) {
            if (instance.handler != null) {
                // Unregistering first means no further 539 messages reach this handler once the
                // native object is released.
                MessageProxy.unRegisterMessageHandler(
                        539, instance.handler);
                
                instance.handler = null;
            }
            
            instance.dispatcher = null;
            instance.secureInfo.release();
            instance.secureInfo = null;
        }
        
        instance = null;
    }
    
    public void setListener(SessionListener listener) {
        // Without a successful initialize, dispatcher is null and the listener is not set.
        if (dispatcher != null)
            dispatcher.setListener(listener);
    }
    
    public void clearListener() {
        dispatcher.clearListener();
    }
    
    /**
     * -1 marks a missing native object; otherwise the native session id is returned as is.
     */
    public long getSessionId() {
        return secureInfo == null ? -1 : secureInfo.getSessionId();
    }
    
    /**
     * Builds the key/value bundle for the native setUserInfo. Nothing is submitted when secureInfo is null.
     */
    public void submitUserInfo(String strBduss, String geoHome, String geoCompany) {
        DeviceInfo osapIv2 = DeviceInfo.getInstance();
        Bundle b = new Bundle();
        b.putString("ap", "map");
        b.putString("rom", "");
        b.putString("mb", osapIv2.getMbModel());
        b.putString("channel", osapIv2.getChannel());
        b.putString("cpu", osapIv2.getCpu());
        // The "mac" key receives the value from DeviceInfo.getImei.
        b.putString("mac", osapIv2.getImei());
        // Uses the same getDpi value twice, e.g. 320 gives "(320,320)"; screen follows the same
        // pattern, e.g. "(1080,1920)".
        b.putString("dpi",
                "(" + String.valueOf(osapIv2.getDpi()) + "," + String.valueOf(osapIv2.getDpi()) + ")");
        b.putString(
                "screen",
                "(" + String.valueOf(osapIv2.getScreenWidth()) + ","
                        + String.valueOf(osapIv2.getScreenHeight()) + ")");
        b.putString("glr", osapIv2.getGlRenderer());
        b.putString("glv", osapIv2.getGlVersion());
        b.putString("os", osapIv2.getOsVersion());
        b.putString("sv", osapIv2.getSoftVersion());
        b.putString("cuid", osapIv2.getCuid());
        b.putString("cver", "1.0.0");
        b.putString("ver", "3");
        b.putString("net", osapIv2.getNetType());
        b.putString("resid", "01");
        // bduss is added only when non-null and non-empty; otherwise the key is absent from the
        // bundle.
        if (strBduss != null && !strBduss.equals("")) {
            b.putString("bduss", strBduss);
        }
        if (geoHome != null) {
            // The point is read back from ptx and pty of the same Bundle after TransGeoStr2Pt.
            // Missing keys read as 0, giving "(0,0)". A null geoHome leaves loc_h out.
            Bundle bGeo = new Bundle();
            bGeo.putString("strkey", geoHome);
            JNITools.TransGeoStr2Pt(bGeo);
            b.putString("loc_h",
                    "(" + bGeo.getInt("ptx") + "," + bGeo.getInt("pty") + ")");
        }
        // The company string goes through the same conversion into loc_c; a null string leaves
        // loc_c out.
        if (geoCompany != null) {
            Bundle bGeo = new Bundle();
            bGeo.putString("strkey", geoCompany);
            JNITools.TransGeoStr2Pt(bGeo);
            b.putString("loc_c",
                    "(" + bGeo.getInt("ptx") + "," + bGeo.getInt("pty") + ")");
        }
        if (secureInfo != null)
            secureInfo.setUserInfo(b);
    }
    
    /** Uploads the submitted user info; the result arrives as message 539. */
    public void startSync() {
        if (secureInfo != null)
            secureInfo.startSync();
    }
    
    /**
     * False when there is no native object, without asking native code.
     */
    public boolean isLoggedIn() {
        return secureInfo != null && secureInfo.isLoggedIn();
    }
    
    public void logout() {
        if (secureInfo != null)
            secureInfo.logout();
    }
}
