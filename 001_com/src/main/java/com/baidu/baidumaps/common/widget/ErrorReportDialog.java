/*
 * Holds a web view with JavaScript enabled as its whole content; every show first loads the stored
 * URL by POST, so the report info must be set beforehand, either through setReportInfo or the
 * two-argument show.
 */
package com.baidu.baidumaps.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Dialog with the report web page: posts the report data to the report URL and shows the form. */
public class ErrorReportDialog extends Dialog {
    private final WebView webView;
    private String url;
    private String postData;

    public ErrorReportDialog(Context context) {
        super(context);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps the report page's navigation inside this web view.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
    }

    public void setReportInfo(String url, String postData) {
        this.url = url;
        this.postData = postData;
    }

    public void show(int titleRes) {
        setTitle(titleRes);
        show();
    }

    public void show(String url, String postData) {
        setReportInfo(url, postData);
        show();
    }

    @Override
    public void show() {
        // The body is encoded with the platform default charset.
        webView.postUrl(url, postData.getBytes());
        super.show();
    }
}
