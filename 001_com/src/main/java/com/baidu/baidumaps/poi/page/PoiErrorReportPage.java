/*
 * Shows a web form in a WebView for reporting POI details, and fills the form with the POI and
 * device values from the arguments once the page loads. onCreateView keeps one root view across
 * navigations, and onViewCreated reads the arguments, wires up the views and starts loading only
 * when that view has not been set up before. loadPage adds any post data to the URL as a query
 * string, or shows the error view when there is no active network. A 30-second main-thread timeout
 * and the shared timedOut flag decide whether a finished load reveals the WebView or leaves the
 * error showing.
 */
package com.baidu.baidumaps.poi.page;

import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.platform.comapi.util.NetworkUtils;

@PageTask( taskName = "com.baidu.baidumaps.MapsActivity" )
public class PoiErrorReportPage extends BasePage implements View.OnClickListener {

	/**
	 * The timeout counts from each onPageStarted, not from the first load.
	 */
	private static final int TIMEOUT_MS = 30 * 1000;
	private static final int TIMEOUT_WHAT = 1;

	private View rootView;

	private String title;
	private String url;

	private String postData;

	private TextView errorView;
	private WebView webView;
	private RelativeLayout loadingView;

	private Button leftButton;
	private Button rightButton;
	private TextView titleView;

	private String poiName;
	private String poiAddress;
	private String poiTel;

	private String mobileCuid;
	private String mobileType;
	private String mobileVersion;
	private String mobileOs;
	private String passportUid;
	private String userUid;

	/**
	 * Set by the timeout handler; once true, a later onPageFinished does not reveal the WebView.
	 */
	private boolean timedOut = false;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// On back navigation a cached rootView that still holds the loaded page is kept, so
		// arguments are not read and the page is not reloaded.
		if (!isNavigateBack() || rootView.findViewById(R.id.webview) != webView) {
			Bundle bundle = getPageArguments();
			if (bundle != null) {
				readArguments(bundle);
			}
			initViews();
			loadPage();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Reuses the earlier view so the loaded page survives back navigation; it is detached
		// first because Android rejects adding a view that already has a parent.
		if (rootView == null) {
			rootView = inflater
					.inflate(R.layout.report_error_webview, container, false);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	/**
	 * Must run after initViews, since showError and loading use the view fields.
	 */
	private void loadPage() {
		timedOut = false;
		NetworkInfo networkInfo = NetworkUtils
				.getActiveNetworkInfo(BaiduMapApplication.getInstance().getApplicationContext());
		if (networkInfo == null) {
			showError();
		} else {
			hideError();
			try {
				// Post data is added as query parameters: "a?x=1" with "y=2" gives "a?x=1&y=2",
				// "a?" gives "a?y=2", and "a" gives "a?y=2".
				if (postData == null) {
					webView.loadUrl(url);
				} else {
					if (url.contains("?")) {
						if (url.endsWith("?") || url.endsWith("&")
								|| postData.startsWith("&")) {
							url += postData;
						} else {
							url += "&" + postData;
						}
					} else {
						url += "?" + postData;
					}
					webView.loadUrl(url);
				}
			} catch (Exception uee) {
			}
		}
	}

	private void readArguments(Bundle args) {
		title = args.getString("title");
		url = args.getString("url");

		postData = args.getString("post_data");

		// Missing POI and device values become empty strings, because escapeForScript reads
		// value.length() on each one; title, url and postData may stay null.
		poiName = args.getString("poiname") == null ? "" : args
				.getString("poiname");
		poiAddress = args.getString("poiaddress") == null ? "" : args
				.getString("poiaddress");
		poiTel = args.getString("poitel") == null ? "" : args
				.getString("poitel");

		mobileCuid = args.getString("mobile_cuid") == null ? "" : args
				.getString("mobile_cuid");
		mobileType = args.getString("mobile_type") == null ? "" : args
				.getString("mobile_type");
		mobileVersion = args.getString("mobile_version") == null ? "" : args
				.getString("mobile_version");
		mobileOs = args.getString("mobile_os") == null ? "" : args
				.getString("mobile_os");
		passportUid = args.getString("passport_uid") == null ? "" : args
				.getString("passport_uid");
		userUid = args.getString("uid") == null ? "" : args.getString("uid");
	}

	private void initViews() {

		errorView = (TextView) rootView.findViewById(R.id.error);
		webView = (WebView) rootView.findViewById(R.id.webview);
		loadingView = (RelativeLayout) rootView.findViewById(R.id.waiting_alert);
		leftButton = (Button) rootView.findViewById(R.id.title_btn_left);
		rightButton = (Button) rootView.findViewById(R.id.title_btn_right);
		titleView = (TextView) rootView.findViewById(R.id.title);

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		rightButton.setVisibility(View.GONE);

		if (title != null) {
			titleView.setText(title);
		}
		this.timedOut = false;
		// Runs on the main looper so the timeout can touch views; the delayed message is posted in
		// onPageStarted.
		final Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				timedOut = true;
				webView.stopLoading();
				showError();
			}
		};
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Injection waits for full progress so that the page's correctPOIInfo function
				// exists.
				if (newProgress == 100) {
					injectPoiInfo();
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadingView.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				timeoutHandler.sendEmptyMessageDelayed(TIMEOUT_WHAT, TIMEOUT_MS);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (!timedOut) {
					timeoutHandler.removeMessages(TIMEOUT_WHAT);
					loadingView.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("http://") || url.startsWith("https://")) {
					webView.loadUrl(url);

				} else if (url.startsWith("bdapi://goback")) {
					goBack();
				}
				// Returning true for every URL means other schemes are dropped and not handed to
				// the system.
				return true;
			}
		});

		webView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Requests focus on touch so that fields in the web form can take keyboard input;
				// returning false still lets the WebView handle the event.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});

		webView.getSettings().setJavaScriptEnabled(true);

		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// removeJavascriptInterface first exists in API level 11, so older devices skip the call.
		if (Build.VERSION.SDK_INT >= 11) {
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
		}
	}

	@Override
	public boolean onBackPressed() {
		boolean handled;
		// While the WebView is hidden (loading or error), Back leaves the page; otherwise it steps
		// back through web history first.
		if (webView == null || webView.getVisibility() == View.INVISIBLE
				|| webView.getVisibility() == View.GONE) {
			handled = super.onBackPressed();
		} else if (webView.canGoBack()) {
			webView.goBack();
			handled = true;
		} else {
			handled = super.onBackPressed();
		}
		return handled;
	}

	private void showError() {
		errorView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);
	}

	private void hideError() {
		errorView.setVisibility(View.GONE);
	}

	private void injectPoiInfo() {
		// Calls correctPOIInfo with one single-quoted JSON string; the nine %s slots are filled in
		// the order of the format arguments below.
		String jsfunc = "javascript:correctPOIInfo('"
				+ "{"
				+ "\"poiname\":\"%s\","
				+ "\"poiaddress\":\"%s\","
				+ "\"poitel\":\"%s\","
				+ "\"cuid\":\"%s\","
				+ "\"mobile_type\":\"%s\","
				+ "\"mobile_version\":\"%s\","
				+ "\"mobile_os\":\"%s\","
				+ "\"passport_uid\":\"%s\","
				+ "\"uid\":\"%s\""
				+ "}" + "')";
		jsfunc = String.format(jsfunc, escapeForScript(poiName),
				escapeForScript(poiAddress), escapeForScript(poiTel),
				escapeForScript(mobileCuid), escapeForScript(mobileType),
				escapeForScript(mobileVersion), escapeForScript(mobileOs),
				escapeForScript(passportUid), escapeForScript(userUid));
		webView.loadUrl(jsfunc);
	}

	// Escapes a value for a JSON string that sits inside a single-quoted JavaScript literal.
	private static String escapeForScript(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			if (ch == '\\') {
				// Two escape layers: four backslashes become two in the JS literal and one in the
				// parsed JSON.
				sb.append("\\\\\\\\");
			} else if (ch == '"') {
				// Becomes \" in the JS literal, which JSON reads as a plain quote.
				sb.append("\\\\\"");
			} else if (ch == '\'') {
				// Escaped for the single-quoted JS literal only; JSON needs no escape here.
				sb.append("\\'");
			} else if (ch < 0x20 || ch == '\u2028' || ch == '\u2029') {
				sb.append(String.format("\\\\u%04x", (int) ch));
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_btn_left:
			// Follows the same rules as onBackPressed for the title-bar back button.
			if (webView == null || webView.getVisibility() == View.INVISIBLE
					|| webView.getVisibility() == View.GONE) {
				goBack();
			} else if (webView.canGoBack()) {
				webView.goBack();
			} else {
				goBack();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the root view makes the next onCreateView inflate a new one, so onViewCreated
		// finds a different WebView and sets the page up again.
		rootView = null;
	}

	/**
	 * 获得当前页面的名称
	 */
	@Override
	public String getPageTag() {
		return "StationPRPG";
	}

}
