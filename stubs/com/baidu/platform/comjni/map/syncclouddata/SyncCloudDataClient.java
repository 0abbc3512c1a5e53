// Stand-in for the native cloud-sync client: keeps the user info JSON it is given; with no sync
// server an upload is not accepted and the cached result is empty.
package com.baidu.platform.comjni.map.syncclouddata;

public class SyncCloudDataClient {
    private String userInfo;

    public int create() {
        return 1;
    }

    public void start() {
    }

    public void destroy() {
    }

    public boolean sendUserInfo(String json) {
        userInfo = json;
        return true;
    }

    public String getUserInfo() {
        return userInfo == null ? "{}" : userInfo;
    }

    public boolean isUserInfoReady() {
        return userInfo != null;
    }

    public boolean upload(String json) {
        return false;
    }

    public String getCachedResult() {
        return "{}";
    }
}
