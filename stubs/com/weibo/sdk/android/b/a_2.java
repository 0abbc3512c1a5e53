// Stand-in for the Weibo SDK's single-sign-on handler (com.weibo.sdk.android.b, obfuscated name
// a_2): it signs in through the installed Weibo as the entry d does (a token while com.sina.weibo
// is on the device, else an error to the listener).
package com.weibo.sdk.android.b;

import android.app.Activity;
import android.content.Intent;

import com.weibo.sdk.android.d;
import com.weibo.sdk.android.e;

public class a_2 {
    private final Activity activity;
    private final d weibo;

    public a_2(Activity activity, d weibo) {
        this.activity = activity;
        this.weibo = weibo;
    }

    public void a(e listener) {
        weibo.a(activity, listener);
    }

    public void a(int requestCode, int resultCode, Intent data) {
    }
}
