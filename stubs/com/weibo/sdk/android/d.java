// Stand-in for the Weibo SDK's entry (com.weibo.sdk.android, obfuscated name d): it keeps the app's
// key for signing on. Its web sign-on needs the Weibo service's page, which is not here, so
// authorizing through it reports an error to the listener.
package com.weibo.sdk.android;

import android.app.Activity;

public class d {
    private final String appKey;

    private d(String appKey) {
        this.appKey = appKey;
    }

    public static d a(String appKey, String redirectUrl) {
        return new d(appKey);
    }

    public String appKey() {
        return appKey;
    }

    public void a(Activity activity, e listener) {
        listener.onError(new f("Weibo unavailable"));
    }
}
