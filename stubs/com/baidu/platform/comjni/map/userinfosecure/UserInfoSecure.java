// Stand-in for the native user session: logged in while the last user info carried a "bduss"
// token; there is no session server, so the session id stays 0.
package com.baidu.platform.comjni.map.userinfosecure;

import android.os.Bundle;

public class UserInfoSecure {
    private boolean loggedIn;

    public int create() {
        return 1;
    }

    public boolean init() {
        return true;
    }

    public void release() {
    }

    public long getSessionId() {
        return 0;
    }

    public void setUserInfo(Bundle info) {
        loggedIn = info.containsKey("bduss");
    }

    /** No session server answers here: the upload fails with error -1 (message 539). */
    public void startSync() {
        com.baidu.platform.comjni.engine.MessageProxy.post(539, -1, 0);
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void logout() {
        loggedIn = false;
    }
}
