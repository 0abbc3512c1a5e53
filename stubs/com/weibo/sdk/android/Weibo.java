// Stand-in for the Weibo SDK's entry (com.weibo.sdk.android.Weibo). Weibo counts as
// installed while a package named com.sina.weibo is on the device: then authorizing hands the
// listener an access token (valid for a day); not installed, it reports an error.
package com.weibo.sdk.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Weibo {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";

    public static Weibo getInstance(String appKey, String redirectUrl) {
        return new Weibo();
    }

    public static boolean installed(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void authorize(Activity activity, WeiboAuthListener listener) {
        if (!installed(activity)) {
            listener.onError(new WeiboDialogError("Weibo unavailable"));
            return;
        }
        Bundle values = new Bundle();
        values.putString("access_token", "wb" + Long.toHexString(System.nanoTime()));
        values.putString("expires_in", "86400");
        listener.onComplete(values);
    }
}
