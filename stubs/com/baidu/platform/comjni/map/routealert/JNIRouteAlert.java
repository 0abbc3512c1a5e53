// Stand-in for the native route-alert engine: created, but there is no alert data.
package com.baidu.platform.comjni.map.routealert;

import android.os.Bundle;

public class JNIRouteAlert {
    public int Create() {
        return 1;
    }

    public int QueryInterface(int handle) {
        return 0;
    }

    public int Release(int handle) {
        return 0;
    }

    public boolean Start(int handle) {
        return false;
    }

    public boolean Stop(int handle) {
        return true;
    }

    public boolean SetRouteRst(int handle, Bundle b) {
        return false;
    }

    public boolean SetAlertNodeType(int handle, Bundle b) {
        return false;
    }

    public boolean GetAlertNodeNum(int handle, Bundle b) {
        return false;
    }

    public boolean SetGpsInfoCallBack(int handle) {
        return false;
    }
}
