// Stand-in for the Weibo SDK's statuses API (com.weibo.sdk.android.a, obfuscated name l). No Weibo
// server is reachable, so every post reports an I/O error to the listener.
package com.weibo.sdk.android.a;

import com.weibo.sdk.android.b_2;
import com.weibo.sdk.android.net.c;

import java.io.IOException;

public class l {
    public l(b_2 token) {
    }

    public void a(String status, String imagePath, String lat, String lon, c listener) {
        listener.a(new IOException("Weibo unavailable"));
    }

    public void a(String status, String lat, String lon, c listener) {
        listener.a(new IOException("Weibo unavailable"));
    }
}
