// Stand-in for the native HTTP channel: fetches the URL on a worker thread and posts message 540
// (arg1 0 data / 1 timeout / 2 failed, arg2 = request type); the body is read back with
// getResponseData().
package com.baidu.platform.comjni.base.networkchannel;

import com.baidu.platform.comjni.engine.MessageProxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class NetworkChannel {
    private volatile byte[] responseData;
    private volatile int generation;

    public int create() {
        return 1;
    }

    public int release() {
        return 0;
    }

    public void startup() {
    }

    public void shutdown() {
    }

    public boolean isReady() {
        return true;
    }

    public byte[] getResponseData() {
        return responseData;
    }

    /** The request in flight posts no message when it ends. */
    public void cancelRequest() {
        generation++;
    }

    public boolean sendRequest(final String url, final int type) {
        final int sent = generation;
        new Thread() {
            @Override
            public void run() {
                int event;
                try {
                    responseData = fetch(url);
                    event = 0;
                } catch (SocketTimeoutException e) {
                    event = 1;
                } catch (IOException e) {
                    event = 2;
                }
                if (sent == generation) {
                    MessageProxy.post(540, event, type);
                }
            }
        }.start();
        return true;
    }

    /** Plain HTTP GET of the whole body; any non-2xx answer is an IOException. */
    public static byte[] fetch(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}
