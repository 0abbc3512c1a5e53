// Stand-in for the native network-change detector: nothing to watch without the engine.
package com.baidu.platform.comjni.base.networkdetect;

public class NetworkDetect {
    public int create() {
        return 1;
    }

    public int release() {
        return 0;
    }

    public void onNetTypeChanged() {
    }
}
