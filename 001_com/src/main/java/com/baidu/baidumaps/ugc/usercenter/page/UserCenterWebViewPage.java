/*
 * Page that shows the URL passed in its arguments inside a wrapped web view, with a title bar
 * whose left button goes back. Arguments are read in onCreate, views are set up in onViewCreated,
 * and loading starts in onActivityCreated. The chrome client switches between loading and content
 * states as progress changes. For message-center content on the same host, it also injects the
 * user's device and login details. The page-load client is chosen from the arguments. Phone and
 * mail links and downloads are handed to other apps as view intents, and back presses step through
 * the web history first.
 */
package com.baidu.baidumaps.ugc.usercenter.page;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.ugc.usercenter.custom.StreetScapeWebClient;
import com.baidu.baidumaps.ugc.usercenter.custom.UserCenterWebClient;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.common.util.AccountUtils;
import com.baidu.mapframework.widget.MapClientWebView;
import com.baidu.mapframework.widget.TitleBar;
import com.baidu.platform.comapi.util.DeviceInfo;
import com.baidu.platform.comapi.util.NetworkUtils;
import com.baidu.sapi2.BDAccountManager;

@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class UserCenterWebViewPage extends BasePage implements DownloadListener, TitleBar.TitleBarListener {

	private static final String NEW_WINDOW_CLIENT_TYPE = "new_window_client_type";
	private static final String STREET_SCAPE_TYPE = "street_scape_type";

	private MapClientWebView webView;
	private TitleBar titleBar;

	private WebViewClient webViewClient;

	private String url;
	private String title;
	private String contentType;

	private String clientType;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// Missing arguments, or arguments without a URL, make the page leave its task at once.
		Bundle args = getPageArguments();
		if (args == null) {
			getTask().goBack();
		} else {
			initArguments(args);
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
		if (!NetworkUtils.isSimReady(getActivity().getApplicationContext())) {
			webView.showNetworkError();
		} else {
			loadPage(false);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		webView.getWebView().stopLoading();
	}

	/**
	 * Only the URL is required. A missing title becomes an empty string, while contentType and
	 * clientType may stay null and are checked for null where they are used.
	 */
	private boolean readArguments(Bundle bundle) {
		boolean isValid = false;
		url = bundle.getString("webview_url");
		if (url == null) {
			isValid = false;
		} else {
			title = bundle.getString("webview_title");
			if (title == null) {
				title = "";
			}
			contentType = bundle.getString("webview_content_type");
			clientType = bundle.getString("webview_client_type");
			isValid = true;
		}
		return isValid;
	}

	private void initArguments(Bundle args) {
		if (!readArguments(args)) {
			getTask().goBack();
		}
	}

	/**
	 * 给消息页面的webview加载完成后,需要注入一个js function 传递用户信息
	 */
	private void sendUserInfo() {
		DeviceInfo deviceInfo = DeviceInfo.getInstance();
		String jsfunc = "javascript:setMsgInfo('{\"cuid\":\"%s\",\"bduss\":\"%s\",\"os\":\"%s\",\"ver\":\"%s\"}')";
		String bduss = "";
		if (BDAccountManager.getInstance().isLogin()) {
			bduss = AccountUtils.cachedBduss;
		}
		jsfunc = String.format(jsfunc, deviceInfo.getCuid(), bduss, "android",
				getAppVersion(getActivity()));
		webView.getWebView().loadUrl(jsfunc);
	}

	/**
	 * Compares the host of the configured URL with the page's host, ignoring letter case. If
	 * either URL or the configured host is null, the result is false.
	 */
	private boolean isSameHost(String pageUrl) {
		if (pageUrl == null || url == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(pageUrl).getHost());
	}

	/**
	 * Returns an empty string when the version name is null or empty, or when the package lookup
	 * throws.
	 */
	private String getAppVersion(Context context) {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
		}
		return versionName;
	}

	private void initViews(View view) {
		titleBar = (TitleBar) view.findViewById(R.id.title_bar);
		titleBar.setTitle(title);
		titleBar.setRightVisible(false);
		titleBar.setTitleBarListener(this);

		webView = (MapClientWebView) view.findViewById(R.id.webview_content);
		webView.setDownloadListener(this);

		//把webview的缓存关掉，webview默认设置是有缓存的
		webView.setCacheMode2(android.webkit.WebSettings.LOAD_NO_CACHE);
		
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView web, int progress) {
				// The loading view is not shown over an error view or a no-network view.
				if (progress < 100 && !webView.isError() && !webView.isNoNetworkShown()) {
					webView.showLoading();
				}
				if (progress == 100) {
					if (!webView.isError() && !webView.isNoNetworkShown()) {
						webView.showWebView();
						// The injection runs each time a page reaches 100 percent, so it repeats
						// after reloads and after same-host navigations.
						if (contentType != null && contentType.equals("com.baidu.BaiduMap.USER_CENTER_MSG_CENTER_BUNDLE")
								&& isSameHost(web.getUrl())) {
							sendUserInfo();
						}
					}
				}
				super.onProgressChanged(web, progress);
			}
			@Override
			public void onReachedMaxAppCacheSize(long requiredStorage,
					long quota, WebStorage.QuotaUpdater quotaUpdater) {
				// Grants double the requested size. For example, a request of 5 MB is given a 10
				// MB quota.
				quotaUpdater.updateQuota(requiredStorage * 2);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		});

		// With no clientType, the page's own client is used. The two named types select the
		// new-window client and the street-scape client.
		if (clientType == null) {
			webViewClient = new UserCenterWebViewClient();
		} else {
			if (clientType.equals(NEW_WINDOW_CLIENT_TYPE)) {
				webViewClient = new UserCenterWebClient(context, title, webView);
			} else if (clientType.equals(STREET_SCAPE_TYPE)) {
				webViewClient = new StreetScapeWebClient(this, webView);
			}
		}
		webView.setWebViewClient(webViewClient);

		webView.setReloadClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadPage(true);
			}
		});
	}

	/**
	 * 加载给的url
	 */
	private void loadPage(boolean isReload) {
		// The error flag is cleared first, because while it is set the progress callbacks suppress
		// the loading and content views.
		webView.setError(false);
		webView.showLoading();
		// 如果已经有文档,则reload，否则重新loadUrl
		if (webView.getWebView().getUrl() != null && isReload) {
			webView.getWebView().reload();
		} else {
			webView.getWebView().loadUrl(url);
		}
	}

	@Override
	public void onLeftClick(View v) {
		getTask().goBack();
	}

	@Override
	public void onRightClick(View v) {

	}

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			// If no installed app can handle the download URL, the request is dropped without a
			// message.
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}

	@Override
	public boolean onBackPressed() {
		// Back first steps through the web view's history, and only leaves the page when there is
		// no history left.
		if (webView.getWebView().canGoBack()) {
			webView.getWebView().goBack();
			return true;
		}
		return super.onBackPressed();
	}

	final class UserCenterWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			boolean consume = true;
			if (!UserCenterWebViewPage.this.webView.isError()) {
				if (url.startsWith("tel") || url.startsWith("mailto")) { // 拨打电话或发送邮件
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
					}
				} else {
					consume = false;
				}
			}
			return consume;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The load timer is cancelled only when a page finishes without an error or a
			// no-network view, so failed loads leave it running.
			webView.startLoadTimer();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (!webView.isNoNetworkShown() && !webView.isError()) {
				webView.showWebView();
				webView.cancelLoadTimer();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errCode, String description, String failingUrl) {
			super.onReceivedError(view, errCode, description, failingUrl);
			// Setting the error flag keeps the chrome client and onPageFinished from replacing the
			// error view until loadPage clears it.
			webView.setError(true);
			webView.showErrorView();
		}
	}
}
