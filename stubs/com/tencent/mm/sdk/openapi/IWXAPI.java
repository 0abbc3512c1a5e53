// Stand-in for the WeChat SDK (not available here): isWXAppInstalled() WeChat installed,
// isWXAppSupportAPI() API supported.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(SendMessageToWX.Req req);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
