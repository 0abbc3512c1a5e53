package com.baidu.mapframework.util.http;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Builds the HTTP client used for the app's own requests (30 s connect and read time-outs).
 */
public class HttpClientFactory {
    public static DefaultHttpClient createHttpClient(Context context) {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        return client;
    }
}
