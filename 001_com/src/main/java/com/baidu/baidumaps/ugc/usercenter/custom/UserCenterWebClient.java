/*
 * Routes navigation inside a user-center WebView and reports its load state to the
 * MapClientWebView wrapper. URLs on a custom newWindow scheme open another UserCenterWebViewPage
 * with the same title. Plain http URLs go to a separate web shell through an intent, and other
 * URLs load in place. The page start, finish and error callbacks drive the wrapper's load timer
 * and its web or error view. Once the error flag is set, every navigation is swallowed.
 */
package com.baidu.baidumaps.ugc.usercenter.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.ugc.usercenter.page.UserCenterWebViewPage;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.widget.MapClientWebView;
import com.baidu.mapframework.widget.MessageToast;

public class UserCenterWebClient extends WebViewClient {

    private MapClientWebView webView;
    private String titleName;

    private Context context;

    public UserCenterWebClient(Context mContext, String titleName, MapClientWebView webView) {
        this.context = mContext;
        this.titleName = titleName;
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Returning true keeps the WebView from loading the URL itself; this also covers every URL
        // while the error flag is set.
        if (!webView.isError()) {
            if (url.startsWith("bdapi://newWindow?page=")) {
                String childUrl = url.substring(url.indexOf("=") + 1);
                openNewWindowPage(childUrl);
            } else if (url.startsWith("http://")) {
                openShell(url);
            } else {
                return false;
            }
            return true;
        }

        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        webView.startLoadTimer();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // A finish that arrives after a timeout or an error leaves the error view in place.
        if (!webView.isTimedOut() && !webView.isError()) {
            webView.showWebView();
            webView.cancelLoadTimer();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        // With no context nothing is recorded, not even the error flag. Otherwise the context must
        // be an Activity for the cast below.
        if (context == null) {
            return;
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
        webView.setError(true);
        webView.cancelLoadTimer();
        ((Activity)context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                MessageToast.show(context, R.string.load_timeout);
                webView.getWebView().stopLoading();
                webView.showErrorView();
            }
        });
    }

    private void openShell(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("placedeepurl", url);
        Intent intent = new Intent();
        // Without a context, the intent is built but never started.
        if (context != null) {
            intent.setAction("baidumaps.intent.action.WEBSHELL");
            intent.putExtra("com.baidu.BaiduMap.SEARCH_BUNDLE", bundle);
            TaskManagers.get().startIntent(context, intent);
        }
    }

    private void openNewWindowPage(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("webview_url", url);
        bundle.putString("webview_title", titleName);
        // Marks the new page's client type with a fixed string; the title is passed through
        // unchanged.
        bundle.putString("webview_client_type", "new_window_client_type");
        TaskManagers.get().startPage(context, UserCenterWebViewPage.class.getName(),
                "UserCenterWebViewPage", bundle);
    }

}
