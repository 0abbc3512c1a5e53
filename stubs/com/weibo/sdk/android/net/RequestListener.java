// Stand-in for the Weibo SDK's request listener (com.weibo.sdk.android.net.RequestListener):
// onComplete(String) done, onError(WeiboException) server error, onIOException(IOException) I/O
// error.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

public interface RequestListener {
    void onComplete(String response);

    void onError(WeiboException exception);

    void onIOException(IOException exception);
}
