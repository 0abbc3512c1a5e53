// Stand-in for the Weibo SDK's single-sign-on handler (com.weibo.sdk.android.b, obfuscated name
// a_2). No Weibo client is reachable, so authorizing reports an error to the listener.
package com.weibo.sdk.android.b;

import android.app.Activity;
import android.content.Intent;

import com.weibo.sdk.android.d;
import com.weibo.sdk.android.e;
import com.weibo.sdk.android.f;

public class a_2 {
    public a_2(Activity activity, d weibo) {
    }

    public void a(e listener) {
        listener.onError(new f("Weibo unavailable"));
    }

    public void a(int requestCode, int resultCode, Intent data) {
    }
}
