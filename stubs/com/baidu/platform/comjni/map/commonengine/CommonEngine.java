// Stand-in for the native config-download engine: fetches Bundle "url" over HTTP and posts
// message 523 (arg1 = Bundle "type", arg2 0 = ok, 1 = failed); the text is read with getResult(),
// one text per ok message in the order the messages were posted (several requests may run at once).
package com.baidu.platform.comjni.map.commonengine;

import android.os.Bundle;

import com.baidu.platform.comjni.base.networkchannel.NetworkChannel;
import com.baidu.platform.comjni.engine.MessageProxy;

import java.io.IOException;

public class CommonEngine {
    private volatile String result;
    private final java.util.ArrayDeque<String> results = new java.util.ArrayDeque<String>();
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
                String text = null;
                try {
                    text = new String(NetworkChannel.fetch(url), "UTF-8");
                } catch (IOException e) {
                    status = 1;
                }
                running = false;
                synchronized (results) {
                    if (status == 0) {
                        results.add(text);
                    }
                    MessageProxy.post(523, type, status);
                }
            }
        }.start();
        return true;
    }

    public String getResult() {
        synchronized (results) {
            String next = results.poll();
            if (next != null) {
                result = next;
            }
        }
        return result;
    }
}
