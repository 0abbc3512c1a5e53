// Stand-in for the Weibo SDK's entry (com.weibo.sdk.android, obfuscated name d). No Weibo service
// is reachable, so authorizing reports an error to the listener.
package com.weibo.sdk.android;

import android.app.Activity;

public class d {
    public static d a(String appKey, String redirectUrl) {
        return new d();
    }

    public void a(Activity activity, e listener) {
        listener.onError(new f("Weibo unavailable"));
    }
}
