package com.baidu.components.platform.manager.launch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.baidu.components.platform.manager.util.Logger;

public class ComponentWebView extends RelativeLayout {

	public static final int MODE_MAIN = 1;
	public static final int MODE_EXTRA = 2;
	public static final String PAGE_READY = "page_ready";

	private WebView primaryWebView;
	private WebView secondaryWebView;
	/**
	 * Null until the first load and after reset; loadUrlInCurrent and showWebView do nothing while
	 * it is null.
	 */
	private WebView currentWebView;
	private ConsoleListener consoleListener;
	private WebChromeClient chromeClient;

	private boolean multiWebViewEnabled;

	/**
	 * Holds 0 before any load, -1 after reset, and otherwise MODE_MAIN or MODE_EXTRA, matching
	 * currentWebView.
	 */
	private int currentMode;

	public interface ConsoleListener {
		public void onConsoleMessage2(ConsoleMessage consoleMessage);
	}

	public ComponentWebView(Context context) {
		this(context, null);
	}

	public ComponentWebView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("InlinedApi")
	public ComponentWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWebViews(context);
	}

	private void initWebViews(Context context) {
		multiWebViewEnabled = true;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		primaryWebView = new WebView(context);
		secondaryWebView = new WebView(context);
		// Bottom is secondary
		addView(secondaryWebView, lp);
		// Top is primary
		addView(primaryWebView, lp);
		// Must be assigned before configureWebView runs at the end of this method, because that
		// call attaches this client to both views.
		chromeClient = new WebChromeClient() {
			@SuppressLint("NewApi")
			@Override
			public boolean onConsoleMessage(
					ConsoleMessage consoleMessage) {
				if (consoleListener != null) {
					consoleListener.onConsoleMessage2(consoleMessage);
				}
				// The whole message must equal "page_ready", ignoring case; a message that only
				// contains it does not trigger showWebView.
				if (PAGE_READY
						.equalsIgnoreCase(consoleMessage.message())) {
					Logger.logWarning(System.currentTimeMillis() + "auto call showWebView");
					showWebView();
				}
				return super.onConsoleMessage(consoleMessage);
			}

		};
		configureWebView(primaryWebView);
		configureWebView(secondaryWebView);
	}

	public void setMultiWebViewEnabled(boolean extraEnable) {
		multiWebViewEnabled = extraEnable;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebView(WebView webview) {
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setDatabaseEnabled(true);
		webview.setFocusable(true);
		webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview.setWebChromeClient(chromeClient);
	}

	/**
	 * Replaces the internal client on both views, so afterwards the console listener and the
	 * automatic page_ready switch no longer run.
	 */
	public void setWebChromeClient(WebChromeClient webViewClient) {
		primaryWebView.setWebChromeClient(webViewClient);
		secondaryWebView.setWebChromeClient(webViewClient);
	}

	public void setWebViewClient(WebViewClient webViewClient) {
		primaryWebView.setWebViewClient(webViewClient);
		secondaryWebView.setWebViewClient(webViewClient);
	}

	public WebView getPrimaryWebView() {
		return primaryWebView;
	}

	public WebView getSecondaryWebView() {
		return secondaryWebView;
	}

	public WebView getCurrentWebView() {
		return currentWebView;
	}

	public int getCurrentMode() {
		return currentMode;
	}

	public void setConsoleListener(ConsoleListener listener) {
		consoleListener = listener;
	}

	public void clearCache(boolean cleanCacheDir) {
		primaryWebView.clearCache(cleanCacheDir);
		secondaryWebView.clearCache(cleanCacheDir);
	}

	public void reset() {
		currentWebView = null;
		currentMode = -1;
		consoleListener = null;
	}

	public void loadUrl(String url, boolean mode) {
		if (!TextUtils.isEmpty(url)) {
			/**
			 * 模块数据加载规则：<br>
			 * 1. 使用 file://指定模块在本地地址时，交替使用主副webview<br>
			 * 2. javascript的命令及其他地址，加载在当前Webview中<br>
			 * 3. 若需要用一个webview，则mode的值传为true
			 */
			if (!multiWebViewEnabled || mode) {
				// In single-view mode the first load picks the primary view, and later loads stay
				// on whichever view is current.
				if (currentWebView == null) {
					currentWebView = primaryWebView;
					currentMode = MODE_MAIN;
				}
				currentWebView.loadUrl(url);
			} else {
				if (url.contains("javascript")) {
					// Javascript is load in current WebView
					loadUrlInCurrent(url);
				} else if (url.contains("file:///")) {
					// Alternation trace: current null goes to primary, current primary goes to
					// secondary, and current secondary goes back to primary.
					if (currentWebView != null
							&& currentWebView != secondaryWebView) {
						currentWebView = secondaryWebView;
						currentMode = MODE_EXTRA;
					} else {
						currentWebView = primaryWebView;
						currentMode = MODE_MAIN;
					}
					currentWebView.loadUrl(url);
				} else {
					loadUrlInCurrent(url);
				}
			}
		}
	}

	public void loadUrl(String url) {
		loadUrl(url, false);
	}

	public void loadUrlInCurrent(String url) {
		if (currentWebView != null) {
			currentWebView.loadUrl(url);
		}
	}

	/**
	 * Show who is page ready
	 */
	public void showWebView() {
		Logger.logWarning(System.currentTimeMillis() + "showWebView");
		if (currentWebView == null) {
			return;
		}
		final WebView showWebView = currentWebView;
		final WebView hideWebView = (currentWebView == primaryWebView) ? secondaryWebView
				: primaryWebView;
		hideWebView.setVisibility(View.GONE);
		showWebView.setVisibility(View.VISIBLE);
		showWebView.bringToFront();
		// The other view is made visible again in a later main-thread message, and it stays behind
		// the view brought to front.
		MAIN_HANDLER.post(new Runnable() {
			@Override
			public void run() {
				hideWebView.setVisibility(View.VISIBLE);
			}
		});

	}

	private static final Handler MAIN_HANDLER = new Handler(
			Looper.getMainLooper());

}
