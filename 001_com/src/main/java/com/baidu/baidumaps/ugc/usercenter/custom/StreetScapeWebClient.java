/*
 * Runs a user-center WebView that can hand off to the street-scape page. URLs on the bdapi
 * streetscape scheme have their query turned into a Bundle by SchemeRouter. That Bundle is tagged
 * with a user-center source and routed to the street-scape page; any other URL loads in place. The
 * page start, finish and error callbacks drive the MapClientWebView wrapper's load timer and
 * switch it between its web view and error view. Once the wrapper's error flag is set, every later
 * navigation is blocked.
 */
package com.baidu.baidumaps.ugc.usercenter.custom;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.BaiduMap.fute.R;
import com.baidu.components.street.helper.SchemeRouter;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.widget.MapClientWebView;
import com.baidu.mapframework.widget.MessageToast;

public class StreetScapeWebClient extends WebViewClient {

    private MapClientWebView webView;
    private BasePage page;

    public StreetScapeWebClient(BasePage page, MapClientWebView webView) {
        this.page = page;
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // While the wrapper's error flag is set, every URL is consumed and nothing loads, because
        // returning true keeps the WebView from loading it.
        if (!webView.isError()) {
            if (url.startsWith("bdapi://streetscape?")) {
                String params = url.substring(url.indexOf("?") + 1);
                openStreetScape(params);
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
        // A finish that arrives after a timeout or an error does nothing, so the error state stays
        // on screen.
        if (!webView.isTimedOut() && !webView.isError()) {
            webView.showWebView();
            webView.cancelLoadTimer();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // The flag is set before the posted UI work runs, so shouldOverrideUrlLoading and
        // onPageFinished see the error at once.
        webView.setError(true);
        webView.cancelLoadTimer();
        // The toast and the view switch are posted to the page's activity UI thread.
        page.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                MessageToast.show(page.getActivity(), R.string.load_timeout);
                webView.getWebView().stopLoading();
                webView.showErrorView();
            }
        });
    }

    private void openStreetScape(String params) {
        Bundle bundle = SchemeRouter.getInstance().parseMapUrl(params);
        // A null Bundle from parseMapUrl shows a failure toast, and no navigation happens.
        if (bundle != null) {
            bundle.putString("com.baidu.BaiduMap.StreetScape.FROM_SOURCE",
                    "com.baidu.BaiduMap.StreetScape.USERCENTER");
            SchemeRouter.getInstance().navigateTo(SchemeRouter.PageType.STREETSCAPE_PAGE, bundle);
        } else {
            MessageToast.show(page.getActivity(), "页面加载失败，稍后再试");
        }
    }

}
