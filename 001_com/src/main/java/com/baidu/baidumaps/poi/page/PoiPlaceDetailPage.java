package com.baidu.baidumaps.poi.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.util.ListScrollHelper;
import com.baidu.baidumaps.common.util.UrlOpener;
import com.baidu.baidumaps.poi.controller.PoiWebJsHandler;
import com.baidu.baidumaps.poi.model.PoiDetailInfo;
import com.baidu.baidumaps.poi.model.PoiStateUtils;
import com.baidu.baidumaps.poi.widget.PlaceBottomBar;
import com.baidu.baidumaps.poi.widget.PlaceTitleBar;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.customize.config.FeatureConfig;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.common.util.AccountUtils;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.platform.comapi.filesync.ModuleManager;
import com.baidu.platform.comapi.filesync.ModuleType;
import com.baidu.platform.comapi.statistics.StatisticsManager;
import com.baidu.platform.comapi.util.DeviceInfo;

import java.net.URLDecoder;
import java.util.Observable;

@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class PoiPlaceDetailPage extends BasePage implements
		PlaceTitleBar.TitleBarListener {

	public static final String TAG = "PoiDetailActivity";
	private static final boolean ENABLED = true;
	/**
	 * Remote page loaded when the controller says the bundled asset page should not be used, and
	 * after message code 2.
	 */
	private static final String PLACE_URL = "https://client.map.example/place/v4/";
	private View rootView;
	private PoiWebJsHandler placeController = new PoiWebJsHandler();
	private PlaceTitleBar titleBar = null;
	private WebView webView = null;
	private ScrollView scrollView = null;
	private PlaceBottomBar bottomBar = null;
	private ImageView streetIcon = null;
	/**
	 * True until the web page reports 100% progress; loadPlaceContent reads it to choose between
	 * loading the page and only re-running the place-info script.
	 */
	private boolean needsInitialLoad = true;
	/**
	 * Slides the root view from its place down by its own height; it is started on close, and its
	 * end listener leaves the page.
	 */
	private Animation enterAnimation = null;
	/**
	 * Slides the root view up from one height below into place; it is played on open when the
	 * place data's favorite flag is set.
	 */
	private Animation exitAnimation = null;
	private int animPosition = 0;

	@Override
	public void update(Observable observable, Object data) {
		Message msg = (Message) data;
		switch (msg.what) {
		case 1:
			String jsfunc = (String) msg.obj;
			webView.loadUrl(jsfunc);
			break;
		case 2:
			// Switching to LOAD_DEFAULT and clearing the asset flag makes this reload, and later
			// calls of loadPlaceContent, fetch the remote page instead of the bundled one.
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			webView.loadUrl(PLACE_URL);
			placeController.setShouldLoadAsset(false);
			break;
		case 3:
			if (rootView != null) {
				String func = (String) msg.obj;
				webView.setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.poi_detail_loading_layout)
						.setVisibility(View.GONE);
				String[] params;
				// the message may carry the desired webview height as "?height=..."
				int index = func.indexOf("?");
				// For "x?height=300&y=1" the pairs are "height=300" and "y=1". Pairs without
				// exactly one "=" are skipped, and only the first height pair is used because of
				// the break below.
				if (index >= 0) {
					params = func.substring(index + 1).split("&");
					for (String s : params) {
						String[] tokens = s.split("=");
						if (tokens.length != 2) {
							continue;
						}
						if ("height".equals(tokens[0])) {
							try {
								// get the height of current screen
								int screenH = getActivity().getWindowManager().getDefaultDisplay().getHeight();
								int marginTop = rootView.findViewById(R.id.poidetail_map_topbar).getHeight();
								int webViewDesirableH = Integer.parseInt(tokens[1]);
								
								// Example: density 2 and height 300 give 600; with a 100 px title
								// bar on a 1280 px screen, 700 < 1280, so the height becomes 1180.
								// Height 700 gives 1400, which is not below the screen, so it
								// becomes 1400 + 100.
								ViewGroup.LayoutParams params2 = webView.getLayoutParams();
								// the height is given in logical pixels, so scale it by the
								// screen density (at least 1) to get physical pixels
								params2.height = (int) Math.ceil((DeviceInfo.getInstance().getDensity() < 1f ? 1f
										: DeviceInfo.getInstance().getDensity()) * webViewDesirableH);
								// if marginTop + webview height is less than the screen height
								// lets webviewheight = actual screenH - marginTop
								// else webviewheight = desirable height + 50 scaled extra pixels
								if (params2.height + marginTop < screenH) {
									params2.height = screenH - marginTop;
								} else {
									params2.height += (int) Math.ceil((DeviceInfo.getInstance().getDensity() < 1f ? 1f
											: DeviceInfo.getInstance().getDensity()) * 50f);
								}
								webView.setLayoutParams(params2);
							} catch (Exception e) {
								// in the condition of problem, set fill-parent
								ViewGroup.LayoutParams params2 = webView.getLayoutParams();
								// Any failure above, such as a non-numeric height or a missing
								// activity, falls back to letting the web view fill its parent.
								params2.height = ViewGroup.LayoutParams.FILL_PARENT;
								params2.width = ViewGroup.LayoutParams.FILL_PARENT;
								webView.setLayoutParams(params2);
							}
							break;
						}
					}
				}
			}
			break;
		case 4:
			if (bottomBar != null) {
				bottomBar.showCommentLayout();
			}
			break;
		case 5:
			reportProblem();
			break;
		case 6:
			if (bottomBar != null) {
				bottomBar.executeBackSyncFav();
			}
			break;

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The root view is kept across view re-creation. An Android view can have only one parent,
		// so a reused view is detached from its old parent first; initViews still runs each time.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.poidetail, container, false);
		} else {
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}
		initViews();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		placeController.setPage(this);
		needsInitialLoad = true;
		// Only a fresh open reads arguments. Without a busLineResult there is nothing to show, so
		// the page goes back at once and skips the rest.
		if (!isNavigateBack()) {
			Bundle args = getPageArguments();
			if (args != null) {
				restoreFromBundle(args);
			}
			if (placeController.getPlaceData().busLineResult == null) {
				getTask().goBack(null);
				return;
			}
		}
		// needsInitialLoad was just set true, so this loadPlaceContent call loads a page rather
		// than injecting the script. When navigating back, the web view keeps what it has.
		if (!isNavigateBack()) {
			Bundle args = getPageArguments();
			if (args != null) {
				loadPlaceContent();
			}
		}
		// 动画效果
		if (AppPrefs.getInstance().isAnimationEnabled()) {
			if (enterAnimation == null) {
				enterAnimation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1.0f);
				enterAnimation.setDuration(300);
			}
			if (exitAnimation == null) {
				exitAnimation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				exitAnimation.setDuration(300);
			}
			// The opening slide plays only for a fresh open whose favorite flag is set, which
			// setArguments takes from "FromMap".
			if (!isNavigateBack() && placeController.getPlaceData().favorite) {
				rootView.startAnimation(exitAnimation);
			}

			enterAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Leaving the page is done here, after the closing slide finishes, instead of
					// in closePage.
					getTask().goBack(null);
				}
			});
		}

	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		Bundle newArgs = getPageArguments();
		if (newArgs != null) {
			placeController.getPlaceData().favorite = newArgs.getBoolean("FromMap");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the addObserver in onResume, so the controller gets search results only
		// while the page is in the foreground.
		SearchResultFacade.getInstance().removeObserver(placeController);
	}

	@Override
	public boolean onBackPressed() {
		// The first back press only hides an open comment layout; the page closes on a later
		// press. The press is always consumed.
		if (bottomBar != null && bottomBar.isCommentShow()) {
			bottomBar.hideCommentLayout();
		} else {
			closePage(null);
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		SearchResultFacade.getInstance().addObserver(placeController);
		if (bottomBar != null) {
			bottomBar.setCommentLayout();
		}
	}

	@Override
	public String getPageTag() {
		return "PoiDPG";
	}

	@Override
	public boolean isOverlay() {
		return false;
	}

	@Override
	public int[] getMargins() {
		// Four zero margins.
		int[] anims = new int[4];
		return anims;
	}

	public void restoreFromBundle(Bundle state) {
		// 恢复界面显示状态
		PoiStateUtils.readArguments(state, placeController.getPlaceData());
		// readArguments fills the controller's place data. The bottom bar is re-pointed at that
		// data only if views already exist.
		animPosition = state.getInt("animposition");
		if (bottomBar != null) {
			bottomBar.setDataHoler(placeController.getPlaceData());
		}
	}

	private void initViews() {
		initWebView();
		streetIcon = (ImageView) rootView.findViewById(R.id.icon_street);
		bottomBar = (PlaceBottomBar) rootView
				.findViewById(R.id.poidetail_place_bottom);
		scrollView = (ScrollView) rootView.findViewById(R.id.scrollview);
		titleBar = (PlaceTitleBar) rootView
				.findViewById(R.id.poidetail_map_topbar);
		titleBar.setListener(this);
	}

	private void loadPlaceContent() {
		ViewGroup.LayoutParams params = webView.getLayoutParams();
		// The web view is collapsed to zero height and hidden behind the loading layout until a
		// code 3 message reveals and sizes it.
		params.height = 0;
		webView.setLayoutParams(params);
		// LOAD_CACHE_ELSE_NETWORK serves cached pages when present, so repeat opens can skip the
		// network.
		placeController.getPlaceData().hasCoords = true;
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		if (needsInitialLoad) {
			if (placeController.getShouldLoadAsset()) {
				webView.loadUrl(ModuleManager.getInstance().getResourceUri(
						"/pages/index.html", ModuleType.PLACE));
			} else {
				webView.loadUrl(PLACE_URL);
			}
			StatisticsManager statManager = StatisticsManager.getInstance();
			statManager.putParam("src_name",
					placeController.getPlaceData().address);
			statManager.putParam("page", "index");
			statManager.sendStatAction("modelLoadingbefore ");
		} else {
			// The page is already loaded, so only the place data is pushed into it again.
			String setPlaceinfoJs = placeController.buildPlaceInfoJs();
			webView.loadUrl(setPlaceinfoJs);
		}
		// Shows the progress bar and hides the error text that showErrorState may have left
		// visible.
		rootView.findViewById(R.id.poi_detail_loading_layout).setVisibility(
				View.VISIBLE);
		rootView.findViewById(R.id.poi_detail_loading_pbar).setVisibility(
				View.VISIBLE);
		rootView.findViewById(R.id.poi_detail_loading_textview)
				.setVisibility(View.GONE);
		bottomBar.updateFavorButton();
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void initWebView() {
		webView = (WebView) rootView.findViewById(R.id.webview);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		// Web SQL databases are stored under the app's private "database" directory.
		String dir = getActivity().getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		webView.getSettings().setDatabasePath(dir);
		webView.getSettings().setAppCacheEnabled(true);
		webView.setFocusable(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setFocusableInTouchMode(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// This is done only on API 11 and later, where removeJavascriptInterface exists.
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
		}

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At full progress the loaded page receives the place data, and later calls of
				// loadPlaceContent only re-inject it.
				if (newProgress == 100) {
					needsInitialLoad = false;
					String setPlaceinfoJs = placeController.buildPlaceInfoJs();
					webView.loadUrl(setPlaceinfoJs);
					StatisticsManager statManager = StatisticsManager
							.getInstance();
					statManager.putParam("src_name",
							placeController.getPlaceData().address);
					statManager.putParam("page",
							"index");
					statManager.sendStatAction("modelLoadingafter");
				}
				super.onProgressChanged(view, newProgress);
			}

			// The quota is granted at twice the requested estimate; an estimated 5 MB gives 10 MB.
			@Override
			public void onExceededDatabaseQuota(String url,
					String databaseIdentifier, long currentQuota,
					long estimatedSize, long totalUsedQuota,
					WebStorage.QuotaUpdater quotaUpdater) {
				// 数据库空间扩为原需求的2倍
				quotaUpdater.updateQuota(2 * estimatedSize);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				// Messages with a malformed percent escape make decode throw, and they get the
				// default prompt handling.
				String proto;
				try {
					proto = URLDecoder.decode(message);
				} catch (IllegalArgumentException e) {
					return super.onJsPrompt(view, url, message, defaultValue,
							result);
				}
				boolean doSuper = true;
				if (proto.startsWith("bdapi://")) {
					doSuper = false;
					result.cancel();
					placeController.dispatchJsCall(proto.substring(8));
				}
				if (doSuper) {
					return super.onJsPrompt(view, url, message, defaultValue,
							result);
				}
				return true;
			}

		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("bdapi://")) {
					if (url.length() > 8) {
						String func = url.substring(8, url.length());
						placeController.dispatchJsCall(func);
					}
				} else if (url.startsWith("http://")) {
					placeController.openWebShell(url);
				} else if (!url.startsWith("tel")
						|| FeatureConfig.isCallTelephoneEnabled(getActivity()
								.getApplicationContext())) {
					if (getActivity() != null) {
						UrlOpener.openUrl(url, getActivity());
					}
					if (url.startsWith("tel:")) {
						StatisticsManager statManager = StatisticsManager
								.getInstance();
						statManager.putParam("cat",
								placeController.getPlaceData().address);
						statManager.sendStatAction("poiplace_telbutton_click");
					}
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Both a load error and an HTTP auth request switch the page to its error state.
				showErrorState();
				super.onReceivedError(view, errorCode, description, failingUrl);

			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view,
					HttpAuthHandler handler, String host, String realm) {
				showErrorState();
				super.onReceivedHttpAuthRequest(view, handler, host, realm);

			}

		});
	}

	@Override
	public void closePage(Bundle bundle) {
		// The closing slide is used only when animations are on, the slide exists and the favorite
		// flag is set. Otherwise the page closes at once.
		if (AppPrefs.getInstance().isAnimationEnabled()) {
			if (rootView != null && enterAnimation != null
					&& placeController.getPlaceData().favorite) {
				rootView.startAnimation(enterAnimation);
			} else {
				super.closePage(bundle);
			}
		} else {
			super.closePage(bundle);
		}
	}

	private void openMapPage() {
		// A page opened from the map just closes, back to that map. Otherwise a map page is
		// started with the current place state, and the click is counted either way.
		if (placeController.getPlaceData().favorite) {
			closeCurrentPage();
		} else {
			Bundle bundle = PoiStateUtils.buildStateBundle(placeController.getPlaceData());
			TaskManagers.get().startPage(getActivity(),
					PoiDetailMapPage.class.getName(),
					bundle);
		}
		StatisticsManager statManager = StatisticsManager.getInstance();
		statManager
				.putParam("cat",
						placeController.getPlaceData().address);
		statManager.sendStatAction("poiplace_mapbutton_click");
	}

	protected void showErrorState() {
		// Resetting the flag makes the next loadPlaceContent load the whole page again instead of
		// injecting into the failed one.
		needsInitialLoad = true;
		webView.stopLoading();
		webView.setVisibility(View.GONE);
		rootView.findViewById(R.id.poi_detail_loading_layout).setVisibility(
				View.VISIBLE);
		rootView.findViewById(R.id.poi_detail_loading_textview).setVisibility(
				View.VISIBLE);
		rootView.findViewById(R.id.poi_detail_loading_pbar).setVisibility(
				View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		placeController.onActivityResult(getActivity(), requestCode, resultCode,
				data);
	}

	/**
	 * 打开问题反馈页面
	 */
	public boolean reportProblem() {
		// The click is counted even when no uid exists and nothing opens. The method returns true
		// only when the report page was started.
		StatisticsManager statisticsManager = StatisticsManager.getInstance();
		statisticsManager.sendStatAction("poidetail_problem_report");
		PoiDetailInfo info = placeController.getPlaceData();
		if (info != null && info.busLineResult != null
				&& info.busLineResult.uid != null) {
			String url = ListScrollHelper.getErrorReportUrl(info.busLineResult.uid);
			String postData = ListScrollHelper.getPostData();
			Bundle bundle = new Bundle();
			bundle.putString("title", getString(R.string.poi_bug_report));
			bundle.putString("url", url);
			bundle.putString("post_data", postData);
			bundle.putString("poiname", info.busLineResult.name);
			bundle.putString("poiaddress", info.busLineResult.desc);
			bundle.putString("poitel", info.busLineResult.address);
			bundle.putString("mobile_cuid", DeviceInfo.getInstance().getCuid());
			bundle.putString("mobile_type", DeviceInfo.getInstance()
					.getMbModel());
			bundle.putString("mobile_version", DeviceInfo.getInstance()
					.getSoftVersion());
			bundle.putString("mobile_os", DeviceInfo.getInstance()
					.getOsVersion());
			bundle.putString("passport_uid", AccountUtils.cachedBduss);
			bundle.putString("uid", info.busLineResult.uid);
			TaskManagers.get().startPage(getActivity(),
					PoiErrorReportPage.class.getName(), bundle);
			return true;
		}
		return false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The controller needs the host activity for the pages and intents it starts.
		placeController.setActivity(getActivity());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onBackClick() {
		// The title bar's back button closes the page without the comment-layout check that
		// onBackPressed makes.
		closeCurrentPage();
	}

	@Override
	public void onMapClick() {
		openMapPage();
	}

}
