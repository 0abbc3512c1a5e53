// Stand-in for the WeChat SDK: WeChat counts as installed (and its API as supported) while a package
// named com.tencent.mm is installed on the device. Not installed, it accepts no request. Installed, it
// takes each share request (kept in SHARED, newest last) and answers the sending app as WeChat does:
// it starts the app's <package>.wxapi.WXEntryActivity with the request's transaction and error code 0,
// which handleIntent turns into a response for the handler.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
    private static final String EXTRA_ERROR = "_wxapi_baseresp_errcode";

    /** The share requests WeChat took, in order. */
    public static final List<SendMessageToWX.Req> SHARED = new ArrayList<SendMessageToWX.Req>();

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            private boolean installed() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean registerApp(String id) {
                return installed();
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                if (!installed() || req == null || req.message == null) {
                    return false;
                }
                SHARED.add(req);
                Intent answer = new Intent().setClassName(context.getPackageName(),
                        context.getPackageName() + ".wxapi.WXEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(EXTRA_TRANSACTION, req.transaction)
                        .putExtra(EXTRA_ERROR, 0);
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return installed();
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return installed();
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || handler == null || !intent.hasExtra(EXTRA_TRANSACTION)) {
                    return false;
                }
                SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                resp.errCode = intent.getIntExtra(EXTRA_ERROR, 0);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
