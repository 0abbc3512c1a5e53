// Stand-in for the native cloud-control engine: there is no cloud server, so startup reports an
// error (message 522, arg1 2) and there is no cloud data.
package com.baidu.platform.comjni.map.cloudcontrol;

import com.baidu.platform.comjni.engine.MessageProxy;

public class JNICloudControl {
    public static int init(String root) {
        return 1;
    }

    public static void unInit(int handle) {
    }

    public static String getCloudControlData(int handle) {
        return null;
    }

    public static void startup(int handle) {
        MessageProxy.post(522, 2, 0);
    }
}
