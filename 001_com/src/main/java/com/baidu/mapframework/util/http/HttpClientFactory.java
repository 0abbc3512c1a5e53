/*
 * Makes one HTTP client that several threads can share. A throwaway default client lends its
 * scheme registry and parameter set to a thread-safe connection manager, and the time-outs are
 * then written into that shared parameter set.
 */
package com.baidu.mapframework.util.http;

import android.content.Context;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Builds the HTTP client used for the app's own requests (30 s connect and read time-outs).
 */
public class HttpClientFactory {
    public static DefaultHttpClient createHttpClient(Context context) {
        DefaultHttpClient client = new DefaultHttpClient();
        ClientConnectionManager mgr = client.getConnectionManager();
        HttpParams params = client.getParams();
        // The first client only supplies defaults. The new client keeps the same params object, so
        // the two time-outs set after this line still apply to it.
        client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        return client;
    }
}
