/*
 * Shares text and webpages to WeChat through the SDK's IWXAPI, held by a lazily created singleton.
 * The private constructor creates the API and registers APP_ID. Each send tags its request with a
 * transaction string. A per-call handler is stored in pendingHandlers under that string, and
 * handleIntent routes WeChat's reply through wxEventHandler, which delivers it to the matching
 * handler and drops the entry. Incoming requests go to the single responseListener instead.
 */
package com.baidu.baidumaps.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.BaiduMapApplication;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ConcurrentHashMap;

public class WechatShareManager {

    /**
     * The same id is used to create the API and to register the app.
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private static WechatShareManager instance = null;
    private IWXAPI api;
    private IWXAPIEventHandler responseListener;

    /**
     * Keyed by transaction string. An entry is removed when its response arrives or when sendReq
     * fails; a response that never comes leaves its handler here.
     */
    private ConcurrentHashMap<String, IWXAPIEventHandler> pendingHandlers;

    private IWXAPIEventHandler wxEventHandler = new IWXAPIEventHandler() {

        @Override
        public void onReq(BaseReq req) {
            if (responseListener != null) {
                responseListener.onReq(req);
            }
        }

        @Override
        public void onResp(BaseResp resp) {


            // Responses with no entry (no handler was passed, or it was already answered) are
            // dropped. responseListener never sees responses.
            IWXAPIEventHandler handler = pendingHandlers.get(resp.transaction);

            if (handler != null) {
                handler.onResp(resp);
                pendingHandlers.remove(resp.transaction);
            }
        }

    };

    public static WechatShareManager getInstance() {
        if (instance == null) {
            instance = new WechatShareManager();
        }
        return instance;
    }

    private WechatShareManager() {
        api = WXAPIFactory.createWXAPI(BaiduMapApplication.getInstance().getApplicationContext(), APP_ID, false);

        pendingHandlers = new ConcurrentHashMap<String, IWXAPIEventHandler>();

        // Registration happens only here. It depends on WeChat being installed and supporting the
        // API when the singleton is first created.
        if (isAppSupported()) {
            api.registerApp(APP_ID);
        }
    }

    public boolean shareText(String title, String text) {
        // shareTextWithCallback takes the text first, so the arguments are reordered here. With no
        // handler, no response is routed back.
        return shareTextWithCallback(text, title, null);
    }

    /**
     * The first attempt is PNG, where Android ignores quality. If the result exceeds maxbyte, JPEG
     * is tried at 50, 40, 30, 20, 10 and 0, then the loop stops. The result can still be larger
     * than maxbyte.
     */
    private byte[] compressBitmap(Bitmap bmp, boolean needRecycle, int maxbyte) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int quality = 60;
        bmp.compress(Bitmap.CompressFormat.PNG, quality, output);
        quality -= 10;
        while (output.toByteArray().length > maxbyte) {
            output.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
            quality -= 10;
            if (quality <0) {
                break;
            }
        }
        // Recycling happens after the last compress, so the bytes are already in output.
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean shareWebpage(String shareTitle,
                                String shareContent,
                                String title, IWXAPIEventHandler handler,
                                String mUrl) {
        boolean result = false;
        // Returns false without sending when WeChat is unavailable or shareContent or title is
        // empty. title becomes the description and shareTitle the message title.
        if (isAppSupported() && !TextUtils.isEmpty(shareContent) && !TextUtils.isEmpty(title)) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = mUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.description = title;
            msg.title = shareTitle;
            BitmapDrawable bmpDraw = (BitmapDrawable) BaiduMapApplication.getInstance().getResources()
                    .getDrawable(R.drawable.sharelocal_shortcut);
            Bitmap bitmap = bmpDraw.getBitmap();
            // The thumbnail is capped at 32 * 1024 = 32768 bytes. The bitmap belongs to a
            // resources drawable, so it is not recycled.
            msg.thumbData = compressBitmap(bitmap, false, 32 * 1024);
            SendMessageToWX.Req request = new SendMessageToWX.Req();
            // Webpage shares also use the "text" prefix. Two sends in the same millisecond get the
            // same key, and the later handler replaces the earlier one.
            String transaction = generateTransaction("text");
            if (handler != null) {
                // The handler is stored before sendReq. If sendReq returns false, the entry is
                // removed again.
                pendingHandlers.put(transaction, handler);
            }
            request.transaction = transaction;
            request.message = msg;
            request.scene = 0;
            result = api.sendReq(request);
            if (!result && handler != null) {
                // The two-argument remove deletes the entry only if it still maps to this handler,
                // so a handler stored under the same key by another call stays.
                pendingHandlers.remove(transaction, handler);
            }
        }
        return result;
    }

    public boolean shareTextWithCallback(String text, String title, IWXAPIEventHandler handler) {
        boolean result = false;
        // The same checks apply as for webpages: WeChat must be supported and both text and title
        // non-empty, or false is returned.
        if (isAppSupported() && !TextUtils.isEmpty(text) && !TextUtils.isEmpty(title)) {
            WXTextObject textObj = new WXTextObject();
            textObj.text = text;

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.description = title;

            SendMessageToWX.Req request = new SendMessageToWX.Req();
            String transaction = generateTransaction("text");
            if (handler != null) {
                pendingHandlers.put(transaction, handler);
            }
            request.transaction = transaction;
            request.message = msg;
            request.scene = 0;

            result = api.sendReq(request);
            if (!result && handler != null) {
                pendingHandlers.remove(transaction, handler);
            }
        }
        return result;
    }

    public boolean isAppSupported() {
        // Both conditions must hold: WeChat installed and supporting the SDK's API.
        return api.isWXAppInstalled()&& api.isWXAppSupportAPI();
    }

    public void setResponseListener(IWXAPIEventHandler l) {
        this.responseListener = l;
    }

    public void handleIntent(Intent intent) {
        // The SDK parses the intent and calls wxEventHandler's onReq or onResp.
        api.handleIntent(intent, wxEventHandler);
    }

    private String generateTransaction(String type) {
        // A null type gives just the millisecond count; otherwise the type is prefixed, as in
        // "text" followed by the current millis.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
