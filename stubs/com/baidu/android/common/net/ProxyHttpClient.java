// Stand-in for the Baidu common HTTP client (com.baidu.android.common.net.ProxyHttpClient):
// a plain Apache DefaultHttpClient (direct connection) whose close() shuts its connections down.
package com.baidu.android.common.net;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;

public class ProxyHttpClient extends DefaultHttpClient {
    public ProxyHttpClient(Context context, ConnectManager connectManager) {
        super();
    }

    public void close() {
        getConnectionManager().shutdown();
    }
}
