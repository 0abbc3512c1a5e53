// Stand-in for the WeChat SDK (not available here): b() WeChat installed, c() API supported.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(SendMessageToWX.Req req);

    boolean b();

    boolean c();

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
