// Stand-in for the Weibo SDK's exception (com.weibo.sdk.android.WeiboException); getStatusCode()
// is the HTTP status code.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
    private final int status;

    public WeiboException(String message, int status) {
        super(message);
        this.status = status;
    }

    public int getStatusCode() {
        return status;
    }
}
