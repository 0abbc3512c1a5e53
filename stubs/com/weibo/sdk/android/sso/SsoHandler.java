// Stand-in for the Weibo SDK's single-sign-on handler (com.weibo.sdk.android.sso.SsoHandler): it
// signs in through the installed Weibo as the entry Weibo does (a token while com.sina.weibo
// is on the device, else an error to the listener).
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

public class SsoHandler {
    private final Activity activity;
    private final Weibo weibo;

    public SsoHandler(Activity activity, Weibo weibo) {
        this.activity = activity;
        this.weibo = weibo;
    }

    public void authorize(WeiboAuthListener listener) {
        weibo.authorize(activity, listener);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
