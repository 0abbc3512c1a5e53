package com.baidu.mapframework.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.BaiduMap.fute.R;
import com.baidu.mapframework.app.fpstack.BaseTask;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.util.ShareHelper;
import com.baidu.mapframework.common.util.StorageUtils;
import com.baidu.mapframework.location.LocationListener2;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.stats.PageTimerImpl;
import com.baidu.mapframework.util.IdEncoder;
import com.baidu.mapframework.widget.TitleBar;
import com.baidu.platform.comapi.statistics.StatisticsManager;
import com.baidu.platform.comapi.util.DeviceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for WebView downloads and title bar clicks itself; both title bar callbacks are empty,
 * and the left title button gets its own click listener in setupViews.
 */
public class WebShellTask extends BaseTask implements DownloadListener, TitleBar.TitleBarListener {

	public WebView webView = null;
	/**
	 * Both clients are built when the task is constructed and attached to the WebView in
	 * setupViews, so their callbacks reach this task's fields and state.
	 */
	public WebClient webViewClient = new WebClient();
	public ChromeClient webChromeClient = new ChromeClient();
	private ProgressBar progressBar = null;
	private TextView loadingText = null;
	private ImageView loadErrorIcon = null;
	/**
	 * Non-null only while a load is being timed; cancelTimeout sets it back to null, and
	 * onPageStarted uses that null to decide whether to arm a new timer.
	 */
	public Timer timeoutTimer = null;
	/**
	 * Read each time startTimeout arms a timer: 60000 ms gives a page 60 seconds to finish before
	 * the error view is shown.
	 */
	protected int timeoutMillis = 60000;
	private TextView titleText = null;
	private View bottomBar = null;
	private Button closeButton = null;
	private ImageView backButton = null;
	private ImageView forwardButton = null;
	private ImageView refreshButton = null;
	private ImageView otherButton = null;
	private View rootView;
	private String webPageType = null;
	/**
	 * Holds the current page's address, POI and location data and flags; replaced by a fresh
	 * PageState on each handled intent and returned from onRetainCustomNonConfigurationInstance.
	 */
	private PageState state;
	private boolean pendingGoBack;
	private ShareHelper shareHelper;

	private TitleBar titleBar = null;
	private static final boolean DEBUG = true;
	public static final String TAG = "WebShellActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// State retained across a configuration change wins over the intent extras, so the page
		// keeps its address and flags instead of being rebuilt from the intent.
		Object retained = getLastCustomNonConfigurationInstance();
		if (retained != null && retained instanceof PageState) {
			state = (PageState) retained;
		} else {
			Intent intent = getIntent();
			// With no intent, no extras or no known bundle key, onCreate returns before
			// setupViews, so no views are inflated and webView stays null; onKeyDown passes Back
			// to the superclass in that case.
			if (intent == null)
				return;
			Bundle bundle = intent.getExtras();
			if (bundle == null)
				return;
			state = new PageState();
			// Keys are tested in a fixed order and the first match wins, so an intent carrying
			// both a search and a POI bundle is handled as a search.
			if (bundle.containsKey("com.baidu.BaiduMap.SEARCH_BUNDLE")) {
				loadSearchBundle(bundle
						.getBundle("com.baidu.BaiduMap.SEARCH_BUNDLE"));
			} else if (bundle.containsKey("com.baidu.BaiduMap.POI_BUNDLE")) {
				loadPoiBundle(bundle.getBundle("com.baidu.BaiduMap.POI_BUNDLE"));
			} else if (bundle
					.containsKey("com.baidu.BaiduMap.MY_LOCATION_HAPPINESS_BUNDLE")) {
				// sourceBundle is set only here and in onNewIntent; onKeyDown compares it so this
				// page keeps normal history navigation even when the bottom bar is hidden.
				state.sourceBundle = "com.baidu.BaiduMap.MY_LOCATION_HAPPINESS_BUNDLE";
				loadHappyBundle(bundle
						.getBundle("com.baidu.BaiduMap.MY_LOCATION_HAPPINESS_BUNDLE"));
			} else if (bundle
					.containsKey("com.baidu.BaiduMap.USER_CENTER_MSG_CENTER_BUNDLE")) {
				loadWebViewBundle(bundle
						.getBundle("com.baidu.BaiduMap.USER_CENTER_MSG_CENTER_BUNDLE"));
			} else if (bundle.containsKey("extra_webapp_url")) {
				loadGrouponPage(bundle
						.getBundle("extra_webapp_url"));
			} else {
				return;
			}
		}
		// setupViews has to run before startLoading, which uses webView, bottomBar and the
		// navigation buttons.
		setupViews();
		startLoading();
	}

	/**
	 * load groupon page.
	 * 
	 * @param bundle
	 */
	private void loadGrouponPage(Bundle bundle) {

		// historyPending makes the first error-free onPageFinished clear the WebView history, so
		// Back cannot return to pages loaded before it.
		state.url = bundle.getString("groupon_webapp_url");
		startTimeout();
		// pop : clear history pages.
		state.historyPending = true;
	}

	/**
	 * load webview bundle
	 * 
	 * @param bundle
	 */
	private void loadWebViewBundle(Bundle bundle) {

		String url = bundle.getString("webview_url");
		String title = bundle.getString("webview_title");
		bundle.getString("webview_content_type");
		state.url = url;
		state.title = title;
		// Unlike the other loaders this one leaves historyPending false; the stored title lets
		// onReceivedTitle pin one fixed title over page titles.
		startTimeout();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null)
			return;
		state = new PageState();
		if (bundle.containsKey("com.baidu.BaiduMap.SEARCH_BUNDLE")) {
			loadSearchBundle(bundle.getBundle("com.baidu.BaiduMap.SEARCH_BUNDLE"));
		} else if (bundle.containsKey("com.baidu.BaiduMap.POI_BUNDLE")) {
			loadPoiBundle(bundle.getBundle("com.baidu.BaiduMap.POI_BUNDLE"));
		} else if (bundle
				.containsKey("com.baidu.BaiduMap.MY_LOCATION_HAPPINESS_BUNDLE")) {
			state.sourceBundle = "com.baidu.BaiduMap.MY_LOCATION_HAPPINESS_BUNDLE";
			loadHappyBundle(bundle
					.getBundle("com.baidu.BaiduMap.MY_LOCATION_HAPPINESS_BUNDLE"));
		} else {
			return;
		}
		startLoading();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void setupViews() {
		// The layout is inflated without a parent and set as content; later lookups go through
		// rootView or the task.
		rootView = View.inflate(this, R.layout.webshell, null);
		setContentView(rootView);

		titleBar = (TitleBar) this.findViewById(R.id.title_bar);
		Button btnRight = ((Button) this.findViewById(R.id.title_btn_right));
		btnRight.setVisibility(View.GONE);

		webView = (WebView) rootView.findViewById(R.id.WebView_webshell);
		// JavaScript, form data, DOM storage and the database are enabled so web apps can keep
		// local data; the database path is an app-private directory named "database" (mode 0 is
		// private).
		webView.getSettings().setSaveFormData(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		String databasePath = getApplicationContext().getDir("database", 0)
				.getPath();
		webView.getSettings().setDatabasePath(databasePath);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// On touch down or up the WebView takes focus if it lacks it, so page inputs can get keys;
		// returning false leaves the event for the WebView to handle as usual.
		webView.setOnTouchListener(

		new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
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
		}

		);

		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		webView.setWebViewClient(webViewClient);
		webView.requestFocusFromTouch();
		webView.requestFocus();
		webView.setVisibility(View.VISIBLE);
		webView.setWebChromeClient(webChromeClient);
		webView.setDownloadListener(this);

		// Remove the built-in search box bridge exposed to JavaScript
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
		}

		bottomBar = rootView.findViewById(R.id.RelativeLayout_webshell_bottom);
		progressBar = (ProgressBar) rootView
				.findViewById(R.id.ProgressBar_webshell);
		loadingText = (TextView) rootView.findViewById(R.id.Text_webshell_loading);
		loadErrorIcon = (ImageView) rootView
				.findViewById(R.id.ImageView_webshell_loaderr);
		closeButton = (Button) rootView.findViewById(R.id.title_btn_left);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closePage();
				StatisticsManager.getInstance().sendStatAction("webtemplate_close");
			}
		});
		refreshButton = (ImageView) rootView
				.findViewById(R.id.ImageButton_webshell_refresh);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The refresh button also works as stop: while the progress bar is visible it
				// stops the load, otherwise it reloads; onPageStarted and onPageFinished swap its
				// icon to match.
				if (progressBar.getVisibility() == View.VISIBLE) {
					webView.stopLoading();
					StatisticsManager.getInstance().sendStatAction("webtemplate_refresh_stop");
				} else {
					reloadPage();
					StatisticsManager.getInstance().sendStatAction("webtemplate_refresh");
				}
				updateNavButtons();
			}
		});
		backButton = (ImageView) rootView
				.findViewById(R.id.ImageButton_webshell_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the flags first lets onPageFinished of the page reached by goBack show
				// content again instead of staying in the error view.
				state.errorOccurred = false;
				state.timedOut = false;
				webView.goBack();
				updateNavButtons();
				StatisticsManager.getInstance().sendStatAction("webtemplate_backward");
			}
		});
		forwardButton = (ImageView) rootView
				.findViewById(R.id.ImageButton_webshell_forward);
		forwardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				state.errorOccurred = false;
				state.timedOut = false;
				webView.goForward();
				updateNavButtons();
				StatisticsManager.getInstance().sendStatAction("webtemplate_forward");
			}
		});
		otherButton = (ImageView) rootView
				.findViewById(R.id.ImageButton_webshell_other);
		otherButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the current page in an outside app, falling back to the start address when
				// the WebView has no URL yet; a failing startActivity, such as with no matching
				// app, is swallowed.
				String url = webView.getUrl();
				if (url != null && !url.equals("")) {
					Uri mURI = Uri.parse(url);
					Intent mIntent = new Intent("android.intent.action.VIEW",
							mURI);
					try {
						startActivity(mIntent);
					} catch (Exception ex) {
					}
				} else {
					Uri mURI = Uri.parse(state.url);
					Intent mIntent = new Intent("android.intent.action.VIEW",
							mURI);
					try {
						startActivity(mIntent);
					} catch (Exception ex) {
					}
				}
				StatisticsManager.getInstance().sendStatAction("webtemplate_jump_out");
			}
		});

		titleText = (TextView) findViewById(R.id.title);

	}

	private void loadHappyBundle(Bundle bundle) {
		// The base address has no '?', so the first parameter takes '?' and the rest '&'; a
		// missing CityId, LocX or LocY reads as 0 and, for example, CityId 131 appends
		// "&cityid=131".
		String url = "http://map.example/zt/happy/mobile";
		if (url.contains("?")) {
			url += "&cuid=" + DeviceInfo.getInstance().getCuid();
		} else {
			url += "?cuid=" + DeviceInfo.getInstance().getCuid();
		}
		url += "&cityid=" + bundle.getInt("CityId");
		url += "&x=" + bundle.getInt("LocX");
		url += "&y=" + bundle.getInt("LocY");
		// A missing ExtParams string is appended as the text "null" by string concatenation.
		url += "&bt=" + bundle.getString("ExtParams");
		url += "&os=" + DeviceInfo.getInstance().getOsVersion();
		url += "&sv=" + DeviceInfo.getInstance().getSoftVersion();
		url += "&resid=" + "01";
		url += "&channel=" + DeviceInfo.getInstance().getChannel();

		state.url = url;
		state.locX = bundle.getInt("LocX");
		state.locY = bundle.getInt("LocY");
		state.cityId = bundle.getInt("CityId");
		startTimeout();

		state.historyPending = true;
	}

	private void loadPoiBundle(Bundle bundle) {
		// The fixed start address ignores any URL in the bundle; only the POI fields are taken
		// from it.
		state.url = "http://client.map.example/sendtocar/";
		state.uid = bundle.getString("uid");
		state.poiName = bundle.getString("poi_name");
		state.poiAddr = bundle.getString("poi_addr");
		state.tel = bundle.getString("tel");
		state.poiX = bundle.getInt("poiX");
		state.poiY = bundle.getInt("poiY");
		// Address and phone default to empty strings so later use gets "" rather than null.
		if (state.poiAddr == null)
			state.poiAddr = "";
		if (state.tel == null)
			state.tel = "";
		// poiMode makes onPageFinished call sendPoiInfo after each error-free load, pushing these
		// POI fields into the page.
		state.poiMode = true;
		startTimeout();

		state.historyPending = true;
		pendingGoBack = true;
	}

	/**
	 * Takes the address from placedeepurl and, for takeout-host addresses only, appends cuid and
	 * city, choosing '?' or '&' by whether a query already exists: an address ending "?a=1"
	 * becomes "?a=1&cuid=...&city=131".
	 */
	private void loadSearchBundle(Bundle bundle) {
		webPageType = bundle.getString("WebPagType");
		state.poiMode = false;
		String url = bundle.getString("placedeepurl");
		if (url.contains("http://waimai.example")) {
			if (url.contains("?")) {
				url += "&cuid=" + DeviceInfo.getInstance().getCuid();
			} else {
				url += "?cuid=" + DeviceInfo.getInstance().getCuid();
			}
			url += "&city=" + bundle.getInt("CityId");
		}
		state.url = url;
		state.locX = bundle.getInt("LocX");
		state.locY = bundle.getInt("LocY");
		state.cityId = bundle.getInt("CityId");
		startTimeout();

		// takeoutReady stays false until the page sends the "ready" command; useBundleLocation
		// makes the first geolocation request answer with this bundle's LocX and LocY.
		state.takeoutReady = false;
		state.historyPending = true;
		state.useBundleLocation = true;

	}

	/**
	 * starting loading web page. Set views in proper states.
	 */
	private void startLoading() {
		// The error flag is reset before loading so onPageFinished can show content; the timer was
		// already armed by the load*Bundle method.
		state.errorOccurred = false;
		webView.loadUrl(state.url);
		StatisticsManager.getInstance().sendStatAction("webtemplate_open");
		showLoadingState();
		bottomBar.setVisibility(View.VISIBLE);
		updateNavButtons();
	}

	/**
	 * show loading state
	 */
	private void showLoadingState() {
		progressBar.setVisibility(View.VISIBLE);
		loadingText.setText("正在加载...");
		loadErrorIcon.setVisibility(View.GONE);
	}

	/**
	 * show error status.
	 */
	private void showErrorState() {
		// Hides the WebView itself, which onKeyDown later checks to close the page on Back.
		webView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		loadingText.setText("页面加载失败,请点击刷新重试");
		loadingText.setVisibility(View.VISIBLE);
		loadErrorIcon.setVisibility(View.VISIBLE);
	}

	private void showContentState() {
		webView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		loadingText.setVisibility(View.GONE);
		loadErrorIcon.setVisibility(View.GONE);
	}

	/**
	 * cancel stops the pending TimerTask, purge drops it from the timer queue, and nulling the
	 * field tells onPageStarted that no timer is running.
	 */
	private synchronized void cancelTimeout() {
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer.purge();
			timeoutTimer = null;
		}
	}

	/**
	 * Button states change only while the bottom bar is visible; once a takeout page hides it, the
	 * buttons keep their last state.
	 */
	private void updateNavButtons() {
		if (bottomBar.getVisibility() == View.VISIBLE) {
			if (webView.canGoBack()) {
				backButton.setEnabled(true);
				backButton.setImageResource(R.drawable.webshell_back);
			} else {
				backButton.setEnabled(false);
				backButton.setImageResource(R.drawable.webshell_noback);
			}
			if (webView.canGoForward()) {
				forwardButton.setEnabled(true);
				forwardButton.setImageResource(R.drawable.webshell_forward);
			} else {
				forwardButton.setEnabled(false);
				forwardButton.setImageResource(R.drawable.webshell_noforward);
			}
			bottomBar.invalidate();
		}
	}


	/**
	 * Any earlier timer is cancelled first so only one timeout is pending; after timeoutMillis the
	 * TimerTask runs on the Timer's own thread, sets timedOut and calls onTimeout, which moves the
	 * view work to the UI thread.
	 */
	private void startTimeout() {
		state.timedOut = false;
		if (timeoutTimer != null) {
			cancelTimeout();
		}
		timeoutTimer = new Timer();
		timeoutTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				state.timedOut = true;
				onTimeout();
			}
		}, timeoutMillis);
	}

	/**
	 * Reloads the page the WebView is showing, or the start address when it has none, and re-arms
	 * the timeout.
	 */
	private void reloadPage() {
		startTimeout();
		state.errorOccurred = false;
		String url = webView.getUrl();

		if (url != null && !url.equals("")) {
			webView.loadUrl(url);
		} else {
			webView.loadUrl(state.url);
		}

		showLoadingState();
	}

	/**
	 * Cancels the timer before stopping the load so no late timeout can show the error view after
	 * the page is closed.
	 */
	private void abortLoading() {
		cancelTimeout();
		webView.stopLoading();
		progressBar.setVisibility(View.GONE);
		loadingText.setVisibility(View.GONE);
		loadErrorIcon.setVisibility(View.GONE);
	}

	/**
	 * Also called from onReceivedError and onReceivedHttpAuthRequest, where timedOut may be false;
	 * then the load is not stopped but the error view still replaces the WebView.
	 */
	protected void onTimeout() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (state.timedOut) {
					webView.stopLoading();
				}
				showErrorState();
			}
		});
	}

	@Override
	public void onLeftClick(View v) {
	}

	@Override
	public void onRightClick(View v) {
	}

	/**
	 * Stops loading and the timer first, then leaves through BaseTask.goBack.
	 */
	private void closePage() {
		abortLoading();
		goBack();
	}

	/**
	 * Back handling, in order: with no views, the superclass handles it; with the WebView hidden
	 * (error view) the page closes; with the bottom bar hidden on a non-happiness page, the key
	 * goes to the page's Takeout.goBack() once ready, or returns false unconsumed before that;
	 * otherwise history back, or close when there is no history.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (webView == null) {
				return super.onKeyDown(keyCode, event);
			}
			if (webView == null) {
				return super.onKeyDown(keyCode, event);
			}
			if (webView.getVisibility() == View.INVISIBLE
					|| webView.getVisibility() == View.GONE) {
				closePage();
				StatisticsManager.getInstance().sendStatAction("webtemplate_close_by_backkey");
				break;
			}
			if ((bottomBar.getVisibility() == View.GONE || bottomBar.getVisibility() == View.INVISIBLE)
					&& !"com.baidu.BaiduMap.MY_LOCATION_HAPPINESS_BUNDLE"
							.equals(state.sourceBundle)) {
				if (!state.takeoutReady) {
					return false;
				} else {
					webView.loadUrl("javascript:Takeout.goBack();");
					StatisticsManager.getInstance().sendStatAction("webtemplate_backward_by_backkey");
				}
				break;
			}
			if (webView.canGoBack()) {
				webView.goBack();
				StatisticsManager.getInstance().sendStatAction("webtemplate_backward_by_backkey");
			} else {
				closePage();
				StatisticsManager.getInstance().sendStatAction("webtemplate_close_by_backkey");
			}
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Hands PageState to the framework so onCreate can pick it up after a configuration change.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return state;
	}


	/**
	 * Plain holder of one page's data; every field is written directly by the task and its
	 * clients, with no copying or locking.
	 */
	static class PageState {
		public String uid;
		public String poiName;
		public String poiAddr;
		public String tel;
		public int poiX;
		public int poiY;
		public String url;
		public String title;
		/**
		 * Set in onPageStarted to the load's start time in milliseconds.
		 */
		public long startTime;
		public boolean timedOut = false;
		public boolean errorOccurred = false;
		public boolean poiMode = false;
		public int cityId = 0;
		public boolean takeoutReady = false;
		public boolean useBundleLocation = false;
		public boolean historyPending = false;
		public String sourceBundle;
		public int locX;
		public int locY;
	}

	// Used in js api
	private void handleJsCommand(String command) {
		if (command != null) {
			if (command.startsWith("ready")) {
				state.takeoutReady = true;
				// Passes the encoded cuid, fromType "search" and the city id to the page's
				// Takeout.startTakeout as one JSON string argument.
				String jsfunc = "javascript:Takeout.startTakeout('{\"userImei\": \"%s\",\"fromType\":\"%s\",\"cityId\":\"%d\"}');";
				jsfunc = String.format(jsfunc, IdEncoder.encode(DeviceInfo
						.getInstance().getCuid()), "search", state.cityId);
				webView.loadUrl(jsfunc);
				// The bottom bar is hidden only for the bundled takeout template or takeout-host
				// start addresses, which makes onKeyDown route Back to the page.
				if (state.url.startsWith("file:///android_asset/takeout/template/index.html")
				        || state.url.startsWith("http://waimai.example")) {
					bottomBar.setVisibility(View.GONE);
				}
			} else
			if (command.startsWith("hybrid")) {
				String service = null;
				String action = null;
				String callback = null;
				if (command.startsWith("hybrid?info=")) {
					try {
        				// substring(12) skips the 12-character "hybrid?info=" prefix; getString
        				// throws on a missing key and the catch leaves the remaining values null.
        				JSONObject json = new JSONObject(command.substring(12));
        				service = json.getString("service");
        				action = json.getString("action");
        				callback = json.getString("callback");
					} catch (JSONException e) {
					}
    				if (service != null 
    						&& action != null 
    						&& service.equals("com.baidu.hybrid.geolocation") 
    						&& action.equals("getCurrentPosition")) {
    					// Geolocation requests are ignored until the page has sent "ready".
    					if (!state.takeoutReady)
	    					return;
    					JSONObject obj = new JSONObject();
    					try {
    						obj.put("status", "0");
    						JSONObject jsonresult = new JSONObject();
    						JSONObject jsonposition = new JSONObject();
    						// The first request after a search bundle is answered with the
    						// bundle's LocX and LocY and the flag is then cleared, so later
    						// requests use LocationManager2's live location cast to int; with no
    						// location available the position holds only accuracy and timestamp.
    						if (!state.useBundleLocation) {
    						    if (LocationManager2.getInstance().isLocationAvailable()) {
    						        jsonposition.put("longitude", ((int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).longitude));
    						        jsonposition.put("latitude",  ((int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude));
    						    }
    						} else {
    							jsonposition.put("longitude", state.locX);
    							jsonposition.put("latitude",  state.locY);
    							state.useBundleLocation = false;
    						}
    						jsonposition.put("accuracy", 100);
    						jsonposition.put("timestamp", System.currentTimeMillis());
    						jsonresult.put("position", jsonposition);
    						obj.put("result", jsonresult);
    					} catch (JSONException e) {
    					}
    					// Double quotes are escaped so the JSON fits in a double-quoted JS string:
    					// {"status":"0"} becomes {\"status\":\"0\"}, giving
    					// callback("{\"status\":\"0\",...}").
    					String callbacksString = obj.toString().replace("\"", "\\\"");
    					webView.loadUrl("javascript:" + callback + "(\"" + callbacksString + "\");");
    				}
    				// The operation service with action "noGoBack" closes the page the same way as
    				// the Back key.
    				if (service != null 
    						&& service.equals("com.baidu.hybrid.operation") 
    						&& "noGoBack".equals(action)) {
    					StatisticsManager.getInstance().sendStatAction("webtemplate_close_by_backkey");
    					closePage();
    				}
				}
			}
		}
	}

	final class WebClient extends WebViewClient {
		/**
		 * Returning true keeps the WebView from loading the URL; only unmatched URLs return false
		 * and load in place.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url == null) {
				return false;
			}
			if (url.startsWith("bdapi://goback")) {
				if (pendingGoBack) {
					pendingGoBack = false;
					goBack();
				}
				return true;
			} else if (url.startsWith("bdapi://happiness_share")) {
				String title;
				String msg;
				String shareUrl;
				try {
					JSONObject json = new JSONObject(Uri.decode(url
							.substring(url.indexOf('=') + 1)));
					title = json.getString("title");

					if (title == null || "".equals(title)) {
						title = getString(R.string.happiness);
					}

					msg = json.getString("msg");
					shareUrl = json.getString("url");
				} catch (JSONException e) {
					return true;
				}

				StatisticsManager.getInstance().sendStatAction("happy_share");
	            // The drawing cache is copied so ShareTask owns a bitmap separate from the
	            // WebView's cache.
	            webView.setDrawingCacheEnabled(true);
	            Bitmap cache = webView.getDrawingCache();
	            Bitmap mp = cache.copy(cache.getConfig(), false);
		        new ShareTask(title, msg, shareUrl).execute(new Bitmap[] { mp });
				return true;
			} else if (url.startsWith("bdapi://selectlexus")) {
				// Forwards the stored POI fields under the POI bundle key to a new task through
				// TaskManagers, then leaves this page.
				Bundle bundle = new Bundle();
				bundle.putString("uid", state.uid);
				bundle.putString("poi_name", state.poiName);
				bundle.putString("poi_addr", state.poiAddr);
				bundle.putInt("poiX", state.poiX);
				bundle.putInt("poiY", state.poiY);
				bundle.putString("tel", state.tel);
				System.out.println(bundle);
	            Intent task = new Intent();
	            task.setAction("baidumaps.intent.action.SENDTOLEXUS");
	            task.putExtra("com.baidu.BaiduMap.POI_BUNDLE", bundle);
	            TaskManagers.get().startIntent(WebShellTask.this, task);
	            goBack();
				return true;
			} else if (url.startsWith("tel") || url.startsWith("mailto")) {
				Uri mURI = Uri.parse(url);
				Intent mIntent = new Intent("android.intent.action.VIEW", mURI);
				try {
					startActivity(mIntent);
				} catch (Exception ex) {
				}
				return true;
			} else {
				// A normal navigation clears the flags so the new page's onPageFinished can show
				// content.
				state.errorOccurred = false;
				state.timedOut = false;
			}
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// A timer already armed by a load*Bundle method or reloadPage keeps running rather
			// than restarting.
			if (timeoutTimer == null) {
				startTimeout();
			}
			state.startTime = System.currentTimeMillis();
			refreshButton.setImageResource(R.drawable.webshell_stop);
			updateNavButtons();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The timer is always cancelled, but content is shown only when the load neither timed
			// out nor failed.
			cancelTimeout();
			refreshButton.setImageResource(R.drawable.webshell_refresh);
			if (!state.timedOut) {
				if (!state.errorOccurred) {
					if (state.poiMode) {
						sendPoiInfo();
					}
					showContentState();
				}
			}
			// historyPending survives failed loads and is cleared only after the first error-free
			// finish, which then wipes history so Back cannot reach earlier pages.
			if (state.historyPending && !state.errorOccurred) {
				webView.clearHistory();
				state.historyPending = false;
			}
			updateNavButtons();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Setting errorOccurred before onTimeout keeps onPageFinished from showing content for
			// the failed load.
			state.errorOccurred = true;
			onTimeout();
			updateNavButtons();

		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
			// An HTTP auth request is handled as a load failure and shows the error view.
			state.errorOccurred = true;
			onTimeout();

		}

	}
	
    /**
     * Compresses a screenshot off the UI thread and then opens sharing; the progress dialog is
     * cancelable, and cancelling it cancels the task, so onPostExecute does not run.
     */
    private final class ShareTask extends AsyncTask implements DialogInterface.OnCancelListener {
        ProgressDialog progressDialog;

        String shareTitle;
        String shareMessage;
        String shareUrl;
        
        ShareTask(String title, String msg, String url) {
        	super();
        	shareTitle = title;
        	shareMessage = msg;
        	shareUrl = url;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(WebShellTask.this, null,
                    "正在准备分享，请稍候...", true, true, this);
        }

        @Override
        protected Object doInBackground(Object... images) {
            return compressScreenshot((Bitmap[]) images);
        }

        @Override
        protected void onPostExecute(Object path) {
            launchShare((URI) path);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            cancel(true);
        }

        /**
         * 压缩截屏图片
         *
         * @return 压缩后图片的url。
         */
        protected URI compressScreenshot(Bitmap... images) {
            URI result = null;
            if (images != null && images.length > 0) {
                Bitmap source = images[0];
                // A single fixed cache file is overwritten by each share.
                File img = new File(StorageUtils.getCachePath() + "/screenshot.jpg");
                FileOutputStream fos = null;
                try {
                    if (img.exists()) {
                        img.delete();
                    } else {
                        img.createNewFile();
                    }
                    fos = new FileOutputStream(img);
                    Bitmap converted = source;
                    int imgHeight = source.getHeight();
                    int imgWidth = source.getWidth();
                    int height;
                    int width;
                    final int MAX_WIDTH = 800;
                    // The longer side is capped at 800 px with aspect ratio kept: 720x1280 gives
                    // width 800*720/1280 = 450 and height 800; images with equal sides take the
                    // last branch and keep their size.
                    if (imgHeight > imgWidth && imgHeight > MAX_WIDTH) {
                        width = MAX_WIDTH * imgWidth / imgHeight;
                        height = MAX_WIDTH;
                    } else if (imgWidth > imgHeight && imgWidth > MAX_WIDTH) {
                        height = MAX_WIDTH * imgHeight / imgWidth;
                        width = MAX_WIDTH;
                    } else {
                        height = imgHeight;
                        width = imgWidth;
                    }

                    converted = Bitmap.createScaledBitmap(source, width, height, false);

                    // createScaledBitmap can return the source itself when the size is unchanged,
                    // so the source is recycled only when a separate bitmap was made.
                    if (source.getHeight() != converted.getHeight()
                            || source.getWidth() != converted.getWidth()) {
                        source.recycle();
                    }

                    // JPEG quality 50 keeps the shared file small.
                    converted.compress(Bitmap.CompressFormat.JPEG, 50, fos);

                    converted.recycle();
                    fos.close();

                    // result stays null on any exception, and launchShare then shares without an
                    // image.
                    result = img.toURI();
                } catch (Exception e) {
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }

            }

            return result;
        }

        /**
         * 唤起分享
         */
        protected void launchShare(URI imgUrl) {
            // Closes the progress dialog, then keeps the ShareHelper in the task's field so
            // onActivityResult can forward results to it.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            shareHelper = new ShareHelper(WebShellTask.this, 4);
            Bundle queryShare = new Bundle();
            queryShare.putString("subject", shareTitle);
            queryShare.putString("content", shareMessage);
            queryShare.putString("share_url", shareUrl);
            if (imgUrl != null) {
                queryShare.putString("filepath", imgUrl.toString());
                queryShare.putString("img_url", imgUrl.toString());
            }
            shareHelper.share(queryShare);
        }
    }

	class ChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar shows progress below 100 and hides at 100; the refresh button reads this
			// visibility to decide between stop and reload.
			if (newProgress < 100) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			} else {
				progressBar.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// When the start title is the fixed title text, it replaces every title the page
			// reports.
			if (!TextUtils.isEmpty(state.title) && TextUtils.equals("猜你喜欢", state.title)) {
				title = "猜你喜欢";
			}
			titleText.setText(title);
			super.onReceivedTitle(view, title);
		}


		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			String decodedMessage;
			try {
				// URLDecoder turns %xx escapes and '+' into characters; a malformed escape throws
				// IllegalArgumentException and the raw message is used instead.
				decodedMessage = URLDecoder.decode(message);
			} catch (IllegalArgumentException e) {
				decodedMessage = message;
			}
			boolean ret = false;

			if (decodedMessage.startsWith("bdapi://")) {
				result.cancel();
				// Only the site the shell was opened with may use the bridge, not a site a link led to.
				if (isOpenedSite(url)) {
					handleJsCommand(decodedMessage.substring(8));
				}
				ret = true;
			} else {
				ret = super.onJsPrompt(view, url, message, defaultValue, result);
			}
			return ret;
		}


	}

	// The page is on the host of the address the shell opened (an address without a host, as the
	// bundled file pages: a page of the same scheme).
	private boolean isOpenedSite(String pageUrl) {
		if (pageUrl == null || state.url == null) {
			return false;
		}
		Uri page = Uri.parse(pageUrl);
		Uri opened = Uri.parse(state.url);
		// Hosts match ignoring case, so the same host in other case passes; when the start address
		// has no host, any page with the same scheme passes.
		return opened.getHost() != null ? opened.getHost().equalsIgnoreCase(page.getHost())
				: TextUtils.equals(opened.getScheme(), page.getScheme());
	}

	// Escapes a value placed inside a JSON string that itself sits in a single-quoted JavaScript string
	private static String escapeForJsJson(String value) {
		if (value == null) {
			return null;
		}
		// JSONObject.quote escapes the value and wraps it in quotes, which are then stripped;
		// backslashes are doubled and single quotes escaped for the JS literal: a'b"c becomes
		// a'b\"c and then a\'b\\"c.
		String quoted = JSONObject.quote(value);
		String json = quoted.substring(1, quoted.length() - 1);
		return json.replace("\\", "\\\\").replace("'", "\\'");
	}

	/**
	 * Calls the page's setInfo with the POI uid, name and address, the device cuid, and a
	 * Bluetooth flag.
	 */
	public void sendPoiInfo() {
		String useBluetooth = "0";
		// "1" means only that the device has a default Bluetooth adapter, not that it is turned
		// on.
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		if (bluetooth != null) {
			useBluetooth = "1";
		}
		String jsfunc = "javascript:%s('{\"uid\":\"%s\",\"name\":\"%s\",\"addr\":\"%s\",\"cuid\":\"%s\",\"bluetooth\":\"%s\"}')";
		DeviceInfo deviceInfo = DeviceInfo.getInstance();
		jsfunc = String.format(jsfunc, "setInfo", escapeForJsJson(state.uid), escapeForJsJson(state.poiName),
				escapeForJsJson(state.poiAddr), deviceInfo.getCuid(), useBluetooth);
		webView.loadUrl(jsfunc);
	}

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		// Hands the download address to an outside app when any activity can view it; otherwise,
		// or on any exception, a short toast is shown.
		try {
			Uri mURI = Uri.parse(url);
			Intent mIntent = new Intent("android.intent.action.VIEW", mURI);
			List<ResolveInfo> list = this.getPackageManager()
					.queryIntentActivities(mIntent, 0);
			if (list == null || list.size() == 0) {
				Toast.makeText(this, "没有找到可以下载链接的应用.", Toast.LENGTH_SHORT)
						.show();
			} else {
				startActivity(mIntent);
			}
		} catch (Exception ex) {
			Toast.makeText(this, "没有找到可以下载链接的应用.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// webPageType is set only from a search bundle, so page timing is recorded only for pages
		// opened from search.
		if (webPageType != null) {
			PageTimerImpl.getInstance().put("type", "WebPG");
			PageTimerImpl.getInstance().onPageEnd(webPageType,
					System.currentTimeMillis());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// shareHelper is set only after a share was launched, so results arriving earlier are
		// handled by the superclass alone.
		if (shareHelper != null) {
		    shareHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

}
