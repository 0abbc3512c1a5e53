// Stand-in for the native cloud-control engine: startup fetches the cloud config (the server's
// switches for the app's modules, {"cloud":[{"type":...,"content":{...}}]}) from the cloud-control
// server (http://mobile.example/cloud/control.json, a fixed file in stubs/server) on a thread of
// its own, and reports it on message 522: arg1 0 started, 1 data ready, 2 error (no answer after
// ten tries a second apart, as while the device's network is not up yet). getCloudControlData
// answers the config last fetched, null before one.
package com.baidu.platform.comjni.map.cloudcontrol;

import com.baidu.platform.comjni.engine.MessageProxy;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JNICloudControl {
    static final String SERVER = "http://mobile.example/cloud/control.json";
    private static volatile String data;

    public static int init(String root) {
        return 1;
    }

    public static void unInit(int handle) {
    }

    public static String getCloudControlData(int handle) {
        return data;
    }

    public static void startup(int handle) {
        MessageProxy.post(522, 0, 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 10; i++) {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER).openConnection();
                        if (connection.getResponseCode() == 200) {
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            try (InputStream in = connection.getInputStream()) {
                                byte[] buffer = new byte[4096];
                                for (int n; (n = in.read(buffer)) > 0; ) {
                                    out.write(buffer, 0, n);
                                }
                            }
                            data = out.toString("UTF-8");
                            MessageProxy.post(522, 1, 0);
                            return;
                        }
                    } catch (Exception e) {
                        // no answer yet: tried again
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                MessageProxy.post(522, 2, 0);
            }
        }).start();
    }
}
