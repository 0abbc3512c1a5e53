// Stand-in for the native self-update engine: with no update server there is never a new
// version; a check answers message 2004 (arg1 501, size 0), which callers show as "up to date".
package com.baidu.platform.comjni.base.versionupdate;

import android.os.Bundle;

import com.baidu.platform.comjni.engine.MessageProxy;

public class VersionUpdate {
    public int create() {
        return 1;
    }

    public void release() {
    }

    public void startUpdate(String path, Bundle params) {
        MessageProxy.post(2004, 501, 0);
    }

    public boolean hasNewVersion() {
        return false;
    }

    public boolean isDownloaded() {
        return false;
    }

    public boolean isUpdating() {
        return false;
    }

    public boolean isInstalled(String path) {
        return false;
    }

    public void getVersionInfo(Bundle out) {
    }
}
