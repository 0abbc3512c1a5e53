package com.baidu.mapframework.http;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** GET requests on worker threads; the handler hears the outcome, then onFinish, on the main thread. */
public class AsyncHttpClient {
    static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    public void get(String url, ResponseHandler handler) {
        get(url, null, handler);
    }

    public void get(final String url, final RequestParams params, final ResponseHandler handler) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final List<Header> headers = new ArrayList<Header>();
                final int[] status = new int[1];
                byte[] body = null;
                Throwable failure = null;
                try {
                    body = fetch(params == null ? url : params.appendTo(url), status, headers);
                } catch (IOException e) {
                    failure = e;
                }
                final byte[] data = body;
                final Throwable error = failure;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (error != null) {
                            handler.onError(error);
                        } else {
                            handler.onResponse(status[0], headers.toArray(new Header[headers.size()]), new String(data, java.nio.charset.StandardCharsets.UTF_8));
                        }
                        handler.onFinish();
                    }
                });
            }
        });
    }

    /** The body of a GET; an HTTP error status throws. status and headers receive the reply's. */
    static byte[] fetch(String url, int[] status, List<Header> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            status[0] = conn.getResponseCode();
            if (status[0] >= 400) {
                throw new IOException("HTTP " + status[0] + " for " + url);
            }
            for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                if (e.getKey() != null) {
                    for (String value : e.getValue()) {
                        headers.add(new BasicHeader(e.getKey(), value));
                    }
                }
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}
