/*
 * Wraps a WebView from map_client_webview with a progress bar, loading text, error image, error
 * message and reload button, and switches among loading, content, network-error and load-error
 * states by toggling their visibility. initView turns on JavaScript, DOM storage, web databases
 * and an app cache before anything loads. startLoadTimer arms a one-shot 60-second timer and
 * cancelLoadTimer disarms it; both, and the timer task, synchronize on this view. If the timer
 * fires first, handleLoadTimeout flags the error, shows a toast, stops loading and shows the error
 * view with its reload button.
 */
package com.baidu.mapframework.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * @ClassName: MapClientWebView
 * @Description: webview 相关方法封装
 */
public class MapClientWebView extends RelativeLayout {
	private Context context;
	private WebView webView;
	private ProgressBar progressBar;
	private TextView loadingText;
	private Button reloadButton;
	private ImageView errorImage;
	private TextView errorText;
	/**
	 * Volatile because the timer thread writes it and other threads read it. startLoadTimer clears
	 * it, and the timer task sets it just before handleLoadTimeout.
	 */
	private volatile boolean timedOut;
	/**
	 * The armed load timer, or null when none is armed. The timer task compares against it to
	 * detect that it has been superseded.
	 */
	private Timer timer;
	/** 缓存存储地址 */
	private static final String CACHE_PATH = "/data/data/com.baidu.BaiduMap.fute/cache";

	/**
	 * 设置超时时间 *
	 */
	private static final int TIMEOUT_MS = 60000;

	/** 标识是否加载错误 **/
	private boolean error = false;

	public MapClientWebView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public MapClientWebView(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		initView();

	}

	public boolean isTimedOut() {
		return timedOut;
	}

	public void setTimedOut(boolean isTimeout) {
		timedOut = isTimeout;
	}

	public Timer getTimer() {
		return timer;
	}

	public void setTimer(Timer mLoadingTimer) {
		timer = mLoadingTimer;
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean isError) {
		error = isError;
	}

	/**
	 * Exposes the 60000 ms (60 s) load timeout to callers.
	 */
	public static int getTimeout() {
		return TIMEOUT_MS;
	}

	/**
	 * 如果超时，则提示文本加载失败，并显示刷新按钮
	 */
	public void handleLoadTimeout() {
		// When the timer task calls this, it runs on the timer thread, so only the flag and timer
		// are touched here and view work is posted to the UI thread. The context must be an
		// Activity, or the cast below throws ClassCastException.
		error = true;
		// The task already holds this view's monitor, and Java monitors are reentrant, so this
		// synchronized call doesn't block.
		cancelLoadTimer();
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				MessageToast.show(context,
						R.string.load_timeout);
				// Stops the page load before swapping in the error view with its reload button.
				getWebView().stopLoading();
				showErrorView();
			}
		});
	}

	/**
	 * 
	 * @Description: 启动timer
	 */
	public synchronized void startLoadTimer() {
		// Cleared first so isTimedOut reports false for the new load.
		timedOut = false;
		if (timer != null) {
			cancelLoadTimer();
		}
		// Kept in a final local so the task can check whether its timer is still the active one.
		final Timer current = new Timer();
		timer = current;
		// One-shot schedule, so each start produces at most one timeout check after TIMEOUT_MS.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				synchronized (MapClientWebView.this) {
					// A task whose timer was cancelled or replaced before it got the lock stops
					// here. For example, after a restart the old task sees timer != current and
					// does nothing.
					if (timer != current) {
						return;
					}
					timedOut = true;
					handleLoadTimeout();
				}
			}
		}, TIMEOUT_MS);
	}

	/**
	 * 
	 * @Description: 结束timer
	 */
	public synchronized void cancelLoadTimer() {
		// Does nothing when no timer is armed. cancel stops pending tasks, purge drops them from
		// the queue, and nulling the field makes startLoadTimer build a new Timer, since a
		// cancelled Timer can't schedule again.
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	/**
	 * 
	 * @Description: 初始化
	 */
	@SuppressLint("NewApi")
	private void initView() {
		// Inflates into this layout, so every child looked up below must come from
		// map_client_webview.
		LayoutInflater.from(context).inflate(R.layout.map_client_webview, this);
		webView = (WebView) this.findViewById(R.id.ugc_webview);
		if (Build.VERSION.SDK_INT >= 11) {
			webView.removeJavascriptInterface("searchBoxJavaBridge_"); // 将可能存在的安全隐患漏洞去除
		}
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSaveFormData(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Web databases live in the app-private directory named database.
		String dbPath = context.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		webView.getSettings().setDatabasePath(dbPath);
		// 8 MB app cache: 1024 * 1024 * 8 = 8,388,608 bytes.
		webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		webView.getSettings().setAppCachePath(CACHE_PATH);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down and up fall through to the same focus request; all other actions skip it.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
				}
				// Returning false leaves the touch unconsumed, so the WebView still handles it.
				return false;
			}
		});
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		webView.requestFocusFromTouch();
		webView.requestFocus();
		progressBar = (ProgressBar) findViewById(R.id.ugc_loading_pbar);
		loadingText = (TextView) findViewById(R.id.ugc_loading_textview);
		errorImage = (ImageView) findViewById(R.id.load_err_img);
		reloadButton = (Button) findViewById(R.id.reload);
		errorText = (TextView) findViewById(R.id.msg_center_err);
		errorText.setText("无法连接服务器。\n请确认网络连接。");
	}

	/**
	 * 
	 * @Description: 显示加载中
	 */
	public void showLoading() {
		// INVISIBLE rather than GONE keeps the WebView's space in the layout while loading.
		webView.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		loadingText.setText(R.string.onloading);
		loadingText.setVisibility(View.VISIBLE);

		reloadButton.setVisibility(View.GONE);
		errorImage.setVisibility(View.GONE);
		
		errorText.setVisibility(View.GONE);
	}

	/**
	 * 
	 * @Description: 显示加载失败
	 */
	public void showNetworkError() {
		// Network-error state: only errorText is visible, with no reload button, unlike
		// showErrorView. loadingText gets the error text but stays hidden.
		webView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		loadingText.setText(R.string.load_err);
		loadingText.setVisibility(View.GONE);

		reloadButton.setVisibility(View.GONE);
		errorImage.setVisibility(View.GONE);
		errorText.setVisibility(View.VISIBLE);
	}

	/**
	 * Among the show methods, only showNetworkError makes errorText visible.
	 */
	public boolean isNoNetworkShown() {
		return errorText.getVisibility() == View.VISIBLE;
	}

	/**
	 * Load-error state used by handleLoadTimeout: the error image, load_err text and reload button
	 * are visible.
	 */
	public void showErrorView() {
		webView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);

		loadingText.setText(R.string.load_err);
		loadingText.setVisibility(View.VISIBLE);
		reloadButton.setVisibility(View.VISIBLE);
		errorImage.setVisibility(View.VISIBLE);
		errorText.setVisibility(View.GONE);
	}

	/**
	 * 
	 * @Description: 显示webview加载出来的内容
	 */
	public void showWebView() {
		webView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);

		loadingText.setVisibility(View.GONE);
		reloadButton.setVisibility(View.GONE);
		errorImage.setVisibility(View.GONE);
		errorText.setVisibility(View.GONE);
	}

	public WebView getWebView() {
		return webView;
	}

	public void setDownloadListener(DownloadListener downloadListener) {
		webView.setDownloadListener(downloadListener);
	}

	/**
	 * Passes any WebSettings cache mode constant straight through.
	 */
	public void setCacheMode2(int cacheElseNetwork) {
		webView.getSettings().setCacheMode(cacheElseNetwork);
	}

	public void setWebChromeClient(WebChromeClient webChromeClient) {
		webView.setWebChromeClient(webChromeClient);
	}

	public void setWebViewClient(WebViewClient webviewClient) {
		webView.setWebViewClient(webviewClient);
	}

	public boolean canGoBack() {
		return webView.canGoBack();
	}

	public void goBack() {
		webView.goBack();
	}

	/**
	 * The reload button's only action comes from this listener; nothing in this class restarts the
	 * load.
	 */
	public void setReloadClickListener(OnClickListener onClickListener) {
		reloadButton.setOnClickListener(onClickListener);
	}
}
