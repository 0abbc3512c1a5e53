/*
 * A cached framework page that shows a promotion H5 page in a WebView. The address comes from the
 * URL_KEY argument. onViewCreated builds the JS bridge and, unless the page is reached by
 * navigating back, reads the arguments, sets up the WebView and posts the load. The chrome client
 * drives the progress bar and title, and at 100 percent injects location and device info through a
 * setInfo script. hasError is set by load errors and auth requests and cleared before each load;
 * it keeps the error view and error title from being replaced.
 */
package com.baidu.baidumaps.promote;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.MapsActivity;
import com.baidu.baidumaps.common.util.UrlOpener;
import com.baidu.baidumaps.promote.handler.PromoteDispatcher;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.HistoryRecord;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.widget.TitleBar;
import com.baidu.platform.comapi.util.DeviceInfo;

/**
 * 活动H5页面
 */
@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class PromoteWebPage extends BasePage implements TitleBar.TitleBarListener {
	private PromoteDispatcher jsBridge;// JS桥接器
	private View rootView;// 页面根View
	public WebView webView = null;// webView
	private TitleBar titleBar = null;// 标题栏
	private String url = "";// 请求地址
	private boolean hasError = false;// 是否加载出错
	private boolean pendingBack = false;// 是否准备回退
	public static final String URL_KEY = "url";// 请求地址参数
	private ProgressBar progressBar = null;// 进度条
	private static final String TAG = "promote test";
	private static final String WEBVIEW_TAG = "promote test webview :";
	private static final boolean DEBUG = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The page is cached, so rootView outlives the view hierarchy. On reuse its old parent
		// must release it before it is returned, because adding a view that still has a parent
		// throws IllegalStateException.
		if (rootView == null) {// 避免重复创建View
			rootView = inflater.inflate(R.layout.promote_web_page, container,
					false);
		} else {
			if (rootView.getParent() != null) {// 每次快速切换时都需要remove parent view
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}

		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The bridge is built on every view creation, including back navigation, and destroyed in
		// onDestroyView.
		jsBridge = new PromoteDispatcher(this);// 创建JS桥接器对象
		jsBridge.init();// 桥接器逻辑初始化
		// On back navigation the arguments are not read again and the WebView is neither set up
		// nor reloaded.
		if (isNavigateBack()) {
			return;
		}
		Bundle arguments = getPageArguments();
		// Without arguments, url keeps its previous value.
		if (arguments != null) {
			readArguments(arguments);
		}

		initWebView();// 初始化WebView
		loadUrl();// 加载页面
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		jsBridge.destroy();
	}

	@Override
	public String getPageLogTag() {
		return "PoiDSubPG";
	}

	@Override
	public int getPageType() {
		return 1;
	}

	@Override
	public boolean isCachedPage() {
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every activity result to the share helper held by the bridge.
		jsBridge.shareHelper.shareHelper.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
	// 初始化WebView
	private void initWebView() {
		titleBar = (TitleBar) rootView.findViewById(R.id.title_bar);// 标题栏控件
		titleBar.setTitle("正在加载中");
		titleBar.setTitleBarListener(this);
		titleBar.setRightVisible(false);

		progressBar = (ProgressBar) rootView.findViewById(R.id.pbar_webloading);// 进度条控件
		webView = (WebView) rootView.findViewById(R.id.promote_webview);
		// Form saving, JavaScript, DOM storage and the database API are turned on. The database
		// path is set below to the app-private "database" directory.
		webView.getSettings().setSaveFormData(true);// 支持保存数据
		webView.getSettings().setJavaScriptEnabled(true);// 让WebView支持JS功能
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		if (Build.VERSION.SDK_INT >= 11) {
			// Guarded by API level 11, the first level that has removeJavascriptInterface.
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
		}
		// getDir creates the directory when it does not yet exist.
		String dir = getActivity().getDir("database", Context.MODE_PRIVATE)
				.getPath();
		webView.getSettings().setDatabasePath(dir);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Below 100 the bar tracks progress. At 100 the height is refit, page info is
				// injected and the web view is shown, unless an error was recorded, in which case
				// the error view stays.
				if (newProgress < 100) {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				} else {
					adjustWebViewHeight();
					injectPageInfo();
					progressBar.setVisibility(View.GONE);
					if (!hasError) {
						rootView.findViewById(R.id.ll_webload_fail).setVisibility(
								View.GONE);
						webView.setVisibility(View.VISIBLE);
					}
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// After an error the title keeps the error text and does not take the page title.
				if (!hasError) {
					titleBar.setTitle(title);// 通过H5请求，设置标题栏内容
				}
			}

		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("bdapi://")) {// JS 通知map SDK消息分发
					if (url.length() > 8) {
						String func = url.substring(8, url.length());
						jsBridge.dispatch(func);
					}
				} else if (url.startsWith("http://")) {
					// http链接不做处理
				} else {// 其他链接交给外部打开
					if (getActivity() != null) {
						UrlOpener.openUrl(url, getActivity());
					}
				}

				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Load errors and HTTP auth requests both switch to the error view before the
				// superclass handler runs.
				showLoadError();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view,
					HttpAuthHandler handler, String host, String realm) {
				showLoadError();
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}
		});
	}

	@Override
	public void onLeftClick(View v) {
		// The back button clears pendingBack and leaves through goBack.
		pendingBack = false;
		goBack();
	}

	@Override
	public void onRightClick(View v) {
	}

	/**
	 * 增加历史记录
	 * 
	 * @param className
	 *            next PG className
	 */
	public void addHistoryRecord(String className) {
		// Pushes a history entry that pairs MapsActivity with the given page class name onto the
		// task manager.
		HistoryRecord record = new HistoryRecord(MapsActivity.class.getName(),
				className);
		TaskManagers.get().pushRecord(record);
	}

	/**
	 * read page arguments
	 */
	protected void readArguments(Bundle arguments) {
		// Bundle.getString gives null when the key is absent.
		url = arguments.getString(URL_KEY);
	}

	/**
	 * 加载url，刷新WebView
	 */
	private void loadUrl() {
		// Posted, so the runnable runs after layout, when rootView and titleBar have real heights
		// for adjustWebViewHeight. hasError is cleared just before the request, while the progress
		// bar is shown at 0 right away.
		webView.post(new Thread() {

			@Override
			public void run() {
				adjustWebViewHeight();
				hasError = false;
				webView.loadUrl(url);
			}
		});

		progressBar.setProgress(0);
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * 注入用户信息
	 */
	protected void injectPageInfo() {
		// Three %d slots take location x, location y and city id. Five %s slots take the CUID,
		// getDeviceCuid (OS version), getOsName (model), getDeviceModel (OS version again) and the
		// app version. The closing brace and parenthesis are appended after formatting.
		String jsfunc = "javascript:setInfo('{\"loc_x\":\"%d\",\"loc_y\":\"%d\",\"c\":\"%d\",\"cuid\":\"%s\",\"os\":\"%s\",\"mb\":\"%s\",\"ov\":\"%s\",\"sv\":\"%s\"";
		jsfunc = String.format(jsfunc, PromoteInfo.getLocX(),
				PromoteInfo.getLocY(), PromoteInfo.getCityId(), DeviceInfo
						.getInstance().getCuid(), PromoteInfo
						.getDeviceCuid(), PromoteInfo.getOsName(),
				PromoteInfo.getDeviceModel(), PromoteInfo.getAppVersion());
		jsfunc += "}')";
		webView.loadUrl(jsfunc);
	}

	/**
	 * 显示加载失败错误信息
	 */
	protected void showLoadError() {
		// Setting the flag here stops onProgressChanged and onReceivedTitle from showing the page
		// or overwriting this title.
		hasError = true;
		titleBar.setTitle("网络访问出错");
		showErrorView();
	}

	private void adjustWebViewHeight() {
		ViewGroup.LayoutParams lp = webView.getLayoutParams();
		// The WebView fills the root height minus the title bar, for example 1920 - 144 = 1776
		// pixels, and is then scrolled to the top.
		lp.height = rootView.getHeight() - titleBar.getHeight();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		webView.setLayoutParams(lp);
		webView.scrollTo(0, 0);
	}

	private void showErrorView() {
		// onProgressChanged hides the ll_webload_fail layout again only while hasError is false.
		webView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		rootView.findViewById(R.id.ll_webload_fail).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.pbar_webloading).setVisibility(View.GONE);
	}

}
