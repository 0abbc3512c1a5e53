// Stand-in for the Weibo SDK's exception (com.weibo.sdk.android, obfuscated name g); a() is the
// HTTP status code.
package com.weibo.sdk.android;

public class g extends Exception {
    private final int status;

    public g(String message, int status) {
        super(message);
        this.status = status;
    }

    public int a() {
        return status;
    }
}
