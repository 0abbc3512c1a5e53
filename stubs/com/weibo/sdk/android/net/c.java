// Stand-in for the Weibo SDK's request listener (com.weibo.sdk.android.net, obfuscated name c):
// a(String) done, a(g) server error, a(IOException) I/O error.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.g;

import java.io.IOException;

public interface c {
    void a(String response);

    void a(g exception);

    void a(IOException exception);
}
