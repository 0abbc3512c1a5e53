// Stand-in for the native config-download engine: fetches Bundle "url" over HTTP and posts
// message 523 (arg1 = Bundle "type", arg2 0 = ok, 1 = failed); the text is read with getResult().
package com.baidu.platform.comjni.map.commonengine;

import android.os.Bundle;

import com.baidu.platform.comjni.base.networkchannel.NetworkChannel;
import com.baidu.platform.comjni.engine.MessageProxy;

import java.io.IOException;

public class CommonEngine {
    private volatile String result;
    private volatile boolean running;

    public int create() {
        return 1;
    }

    public void release() {
    }

    public boolean isReady() {
        return true;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean request(Bundle bundle) {
        final int type = bundle.getInt("type");
        final String url = bundle.getString("url");
        running = true;
        new Thread() {
            @Override
            public void run() {
                int status = 0;
                try {
                    result = new String(NetworkChannel.fetch(url), "UTF-8");
                } catch (IOException e) {
                    status = 1;
                }
                running = false;
                MessageProxy.post(523, type, status);
            }
        }.start();
        return true;
    }

    public String getResult() {
        return result;
    }
}
