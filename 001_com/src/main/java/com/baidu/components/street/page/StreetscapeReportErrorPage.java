/*
 * Shows a problem-report web page for a street scene in a WebView, using the URL passed in the
 * page arguments. In onCreate, readArguments creates the timeout Handler and reads the URL.
 * initViews wires the title bar and web clients, and onActivityCreated starts the first load.
 * ReportWebViewClient arms a 60-second timer at each page start and cancels it on a clean finish.
 * A timeout, load error or HTTP auth request marks the load as failed and shows the error view;
 * the page closes itself when the web content navigates to a dedicated close URL.
 */
package com.baidu.components.street.page;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.BaiduMap.fute.R;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.widget.MapClientWebView;
import com.baidu.mapframework.widget.TitleBar;

import java.lang.ref.WeakReference;

/**
 * 街景报错处理页面
 *
 */
@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class StreetscapeReportErrorPage extends BasePage implements TitleBar.TitleBarListener {

    /**
     * What value of the timeout message; TIMEOUT_MS is 60,000 ms.
     */
    private static final int MSG_LOAD_TIMEOUT = 0;
    private static final int TIMEOUT_MS = 60 * 1000;


    private TitleBar titleBar;
    private MapClientWebView webView;
    private String reportUrl;
    private Context activity;
    /**
     * pageError marks a failed load until the next loadReportPage; timedOut marks that the timer
     * fired, so a late onPageFinished does not show the page.
     */
    private boolean pageError = false;
    private boolean timedOut = false;

    /**
     * Created in readArguments when arguments are present.
     */
    ReportTimeoutHandler timeoutHandler = null;
    private WebViewClient webClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getPageArguments();
        if (args == null) {
            getTask().goBack();
        } else {
            readArguments(args);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_center_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadReportPage(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Cancels a pending timeout and stops any load in progress before the view is torn down.
     */
    @Override
    public void onDestroyView() {
        timeoutHandler.removeMessages(MSG_LOAD_TIMEOUT);
        webView.getWebView().stopLoading();
        super.onDestroyView();
    }

    private void readArguments(Bundle args) {
        activity = getActivity();
        timeoutHandler = new ReportTimeoutHandler(this);
        reportUrl = args.getString("com.baidu.BaiduMap.StreetScape.ERROR_PAGE_URL");
        // A bundle without the URL key sends the task back instead of loading.
        if (reportUrl == null) {
            getTask().goBack();
        }
    }

    private void initViews(View view) {
        titleBar = (TitleBar) view.findViewById(R.id.title_bar);
        titleBar.setTitle("报告错误");
        titleBar.setRightVisible(false);
        titleBar.setTitleBarListener(this);

        webView = (MapClientWebView) view.findViewById(R.id.webview_content);
        // Passes LOAD_NO_CACHE, the WebSettings mode that ignores cached content.
        webView.setCacheMode2(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(new WebChromeClient() {


            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota,
                    WebStorage.QuotaUpdater quotaUpdater) {
                // Grants twice the requested space; for example, 5 MB needed gives a 10 MB quota.
                quotaUpdater.updateQuota(spaceNeeded * 2);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Shows the page's own title while loading; onPageFinished resets it to the fixed
                // report title after a clean load.
                titleBar.setTitle(title);
                super.onReceivedTitle(view, title);
            }

        });

        webClient = new ReportWebViewClient();

        webView.setWebViewClient(webClient);

        // The error view's reload control forces a reload of the current URL when one is loaded.
        webView.setReloadClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadReportPage(true);
            }
        });

    }

    /**
     * Clears pageError first; otherwise onPageStarted would stop the new load at once. With force
     * set and a URL already in the WebView it reloads; otherwise, as on the first call from
     * onActivityCreated, it loads reportUrl.
     */
    private void loadReportPage(boolean force) {
        pageError = false;
        if (webView.getWebView().getUrl() != null && force) {
            webView.getWebView().reload();
        } else {
            webView.getWebView().loadUrl(reportUrl);
        }
        webView.showLoading();
    }

    /**
     * Back steps through web history first and leaves the page only when there is none.
     */
    @Override
    public void onLeftClick(View v) {
        if (webView.getWebView().canGoBack()) {
            webView.getWebView().goBack();
        } else {
            getTask().goBack();
        }
    }

    @Override
    public void onRightClick(View v) {
    }

    /**
     * Cancels the timer and shows the error view on the UI thread, through the activity saved in
     * readArguments.
     */
    protected void onLoadFailed() {
        timeoutHandler.removeMessages(MSG_LOAD_TIMEOUT);
        ((Activity) activity).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                webView.getWebView().stopLoading();
                webView.showErrorView();

            }
        });
    }

    private static class ReportTimeoutHandler extends Handler {

        private final WeakReference<StreetscapeReportErrorPage> pageRef;

        private ReportTimeoutHandler(StreetscapeReportErrorPage page) {
            pageRef = new WeakReference<>(page);
        }

        @Override
        public void handleMessage(Message msg) {

            StreetscapeReportErrorPage page = pageRef.get();
            if(page == null) {
                return;
            }

            switch (msg.what) {
                case MSG_LOAD_TIMEOUT:
                    // Set before onLoadFailed, so a later onPageFinished leaves the error view in
                    // place.
                    page.timedOut = true;
                    page.onLoadFailed();
                    break;
                default:
                    break;
            }
        }
    }

    final class ReportWebViewClient extends WebViewClient {

        /**
         * Ensures the close URL leaves the page only once, even if the WebView reports it again.
         */
        private boolean closed = false;

        @Override
        public synchronized boolean shouldOverrideUrlLoading(WebView view, String url) {
            if ("bdapi://streetscape?type=close_report".equals(url)) {
                if (!closed) {
                    closed = true;
                    getTask().goBack();
                }
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);
            // After an error, the next start is stopped until loadReportPage clears the flag;
            // otherwise timedOut is reset and a 60-second timer is armed.
            if (pageError) {
                webView.getWebView().stopLoading();
            } else {
                timedOut = false;
                timeoutHandler.sendEmptyMessageDelayed(MSG_LOAD_TIMEOUT, TIMEOUT_MS);
            }

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only a load with no error and no timeout cancels the timer and swaps the loading
            // view for the page.
            if (!pageError && !timedOut) {
                timeoutHandler.removeMessages(MSG_LOAD_TIMEOUT);
                titleBar.setTitle("报告错误");
                webView.showWebView();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            pageError = true;
            onLoadFailed();
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
                                              String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
            // The base implementation cancels the auth request, so the page cannot load and is
            // treated as failed.
            pageError = true;
            onLoadFailed();
        }
    }
}
