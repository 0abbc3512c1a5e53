/*
 * Process-wide singleton over the "user_center_config" preferences. It stores a single boolean
 * flag, which defaults to false until it is written.
 */
package com.baidu.baidumaps.ugc.usercenter.data;

import com.baidu.mapframework.common.prefs.SharedPrefs;
import com.baidu.platform.comapi.SdkBootstrap;

public class UserCenterSettings {
    public static String NEW_MSG_COUNT_KEY = "new_msg_count_key";
    /**
     * Created together with the singleton, on the first getInstance call, so SdkBootstrap must
     * already have a context by then.
     */
    private SharedPrefs prefs = SharedPrefs.create(SdkBootstrap.getContext(), "user_center_config");

    public static UserCenterSettings getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The holder class is loaded on first access, which gives lazy creation that the JVM makes
     * thread-safe.
     */
    private static class InstanceHolder {
        static final UserCenterSettings INSTANCE = new UserCenterSettings();
    }

    private UserCenterSettings() {
    }

    public boolean hasNewMessages() {
        return prefs.getBoolean(NEW_MSG_COUNT_KEY, false);
    }

    public void setNewMessages(boolean value) {
        prefs.putBoolean(NEW_MSG_COUNT_KEY, value);
    }
}
