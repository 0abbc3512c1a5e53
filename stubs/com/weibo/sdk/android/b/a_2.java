// Stand-in for the Weibo SDK's single-sign-on handler (com.weibo.sdk.android.b, obfuscated name
// a_2). Signing on goes through the Weibo client: while a package com.sina.weibo is installed on
// the device, it authorizes the app's key and hands the listener a new access token for it (valid
// one day); with no client it reports an error.
package com.weibo.sdk.android.b;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.weibo.sdk.android.d;
import com.weibo.sdk.android.e;
import com.weibo.sdk.android.f;

public class a_2 {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    private static int issued;

    private final Activity activity;
    private final d weibo;

    public a_2(Activity activity, d weibo) {
        this.activity = activity;
        this.weibo = weibo;
    }

    public void a(e listener) {
        try {
            activity.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(new f("Weibo unavailable"));
            return;
        }
        Bundle values = new Bundle();
        values.putString("access_token", weibo.appKey() + "." + (++issued) + "." + System.currentTimeMillis());
        values.putString("expires_in", "86400");
        listener.onComplete(values);
    }

    public void a(int requestCode, int resultCode, Intent data) {
    }
}
