// Stand-in for the Weibo SDK's dialog error (com.weibo.sdk.android, obfuscated name f).
package com.weibo.sdk.android;

public class f extends Exception {
    public f(String message) {
        super(message);
    }
}
