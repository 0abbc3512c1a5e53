/*
 * Hosts a component page in a WebView and acts as the native end of a JavaScript bridge. The page
 * sends JSON commands by writing them to the console, and several may arrive joined by a
 * separator. handleBridgeMessage answers page-info requests at once. Otherwise it adds page
 * parameters, component info, ids and cache keys to the request, shows any native header or footer
 * templates, and hands it to MessageBridge. Replies come back as MSG_PAGE_INFO messages on
 * ContainerHandler, which either opens another page or component or pushes the reply into the page
 * with a javascript: URL. dispatch sends native calls to the page, with a callback id that a later
 * console reply resolves.
 */
package com.baidu.components.platform.manager.launch;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.baidu.components.platform.manager.ComponentConstants;
import com.baidu.components.platform.manager.ComponentManager;
import com.baidu.components.platform.manager.cache.ComponentDataCache;
import com.baidu.components.platform.manager.component.ComponentConfig;
import com.baidu.components.platform.manager.component.ComponentRegistry;
import com.baidu.components.platform.manager.launch.template.TemplateDispatcher;
import com.baidu.components.platform.manager.launch.template.TemplateHost;
import com.baidu.components.platform.manager.launch.template.TemplateView;
import com.baidu.components.platform.manager.launch.template.view.PoiFooterTemplate;
import com.baidu.components.platform.manager.launch.template.view.PoiHeaderTemplate;
import com.baidu.components.platform.manager.util.Logger;
import com.baidu.components.platform.manager.util.StringHelper;
import com.baidu.components.platform.manager.util.ToastHandler;
import com.baidu.components.platform.manager.util.TrackLogger;
import com.baidu.components.platform.message.MessageBridge;
import com.baidu.components.platform.message.api.PlatformMessageHandler;
import com.baidu.components.platform.message.callback.CallbackManager;
import com.baidu.components.platform.message.command.CommandBase;
import com.baidu.components.platform.message.command.CommandRequest;
import com.baidu.components.platform.message.command.CurrentInfoCommand;
import com.baidu.components.platform.message.command.OpenPageCommand;
import com.baidu.components.platform.message.command.PageParamCommand;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.HistoryRecord;
import com.baidu.mapframework.common.util.ShareHelper;
import com.baidu.mapframework.util.JsonUtils;
import com.baidu.mapframework.widget.ProgressDialogHelper;

import java.util.Iterator;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基于WebView的插件容器
 * 
 */
public class WebComContainer extends BasePage implements ComponentConstants,
		TemplateHost {
	/**
	 * Splits one console message into several bridge commands, which are handled in the order they
	 * appear.
	 */
	private static final String MESSAGE_SEPARATOR = "___MESSAGE_SEPERATOR__";
	/**
	 * In onPageStarted, this prefix plus the component directory is removed from local file URLs,
	 * so currentUrl becomes relative.
	 */
	private static final String FILE_PREFIX = "file:///";
	private ScrollWebView webView;
	private View loadingView;
	private ComponentConfig component;
	/**
	 * URL of the page being loaded, relative to the component directory for local files; passed
	 * into the parameter and cache-key injection of every bridge request.
	 */
	private String currentUrl;
	private Bundle arguments;
	private RelativeLayout headerContainer;
	private RelativeLayout footerContainer;
	@SuppressLint("HandlerLeak")
	private ContainerHandler handler;
	private View rootView;
	/**
	 * Last request handed to MessageBridge; a reply whose handlerName matches it closes the
	 * progress dialog.
	 */
	private CommandRequest bridgeMessage;
	/**
	 * Maps callback ids created by dispatch to their callbacks; every JSON console message is
	 * offered to it through handleResponse.
	 */
	private CallbackManager jsCallbackRegistry = new CallbackManager();
	/**
	 * "com" loads an entry file of a registered component and "http" loads com_url; an empty tag
	 * falls back to "http".
	 */
	private String comType = "";
	/**
	 * Static, so it is shared by every container; set from the page's reply to putPageState.
	 */
	private static int pageNum;
	/**
	 * Message codes for ContainerHandler; a MSG_PAGE_INFO message carries a JSON reply string in
	 * obj.
	 */
	private static int MSG_PAGE_INFO = 123;
	private static int MSG_SHOW_LOADING = 124;
	private static int MSG_HIDE_LOADING = 125;
	/**
	 * Holds the start time while a getPageParam request is out, then is overwritten with the
	 * elapsed milliseconds when the reply arrives; static, so overlapping requests share it.
	 */
	private static long pageParamStartTime = 0;

	/**
	 * Also runs the javascript: URLs built by dispatch and ContainerHandler, so the cache is
	 * cleared on every script call too; an empty url or a missing WebView closes the page through
	 * showLoadError.
	 */
	private void loadUrl(String url) {
		TrackLogger.addTrack("loadUrl:" + url);
		if (!TextUtils.isEmpty(url) && webView != null) {
			webView.clearCache(true);
			webView.loadUrl(url);
		} else {
			showLoadError("");
		}
	}

	/**
	 * Appends err to the failure toast, closes the progress dialog and pops this page.
	 */
	public void showLoadError(String err) {
		ToastHandler.showShortToast("加载失败，请稍候再试" + err);
		dismissLoadingDialog();
		goBack();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		TrackLogger.clearTrack();
		TrackLogger.addTrack("WebContainer onCreateView()");
		// A new handler is made on each view creation; its messages run on the thread that created
		// it.
		handler = new ContainerHandler();
		// The root view is inflated once and reused, so the WebView and its loaded page survive
		// view recreation.
		if (rootView == null) {
			rootView = inflater.inflate(
					com.baidu.BaiduMap.fute.R.layout.com_platform_webcomcontainer,
					null);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		dismissLoadingDialog();
	}

	@Override
	public void onDetach() {
		// Detaches rootView from its parent so the same view can be added again later; a missing
		// parent throws and is caught.
		try {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Dumps the trace that onCreateView cleared.
		TrackLogger.dumpTrack();
		super.onDetach();
	}

	/**
	 * Created on the first activity result.
	 */
	private ShareHelper activityResultHelper = null;

	/**
	 * Console messages are the channel from page to native code.
	 */
	private WebChromeClient chromeClient = new WebChromeClient() {

		@SuppressLint("NewApi")
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			TrackLogger.addTrack("onConsoleMessage:" + consoleMessage.message());
			String message = consoleMessage.message();
			// Turns null into the text "null", so contains and split below cannot fail.
			message = null == message ? "null" : message;
			Logger.logWithTag("ConsoleMessage", message);
			// 如果消息包含标识符，说明是两个命令连在一起
			if (!TextUtils.isEmpty(message)
					&& message.contains(MESSAGE_SEPARATOR)) {
				// For example, "{A}___MESSAGE_SEPERATOR__{B}" becomes two commands that are
				// handled A first, then B.
				String[] core = message.split(MESSAGE_SEPARATOR);

				for (int j = 0; j < core.length; j++) {
					handleBridgeMessage(core[j]);
				}
			} else {
				handleBridgeMessage(message);
			}
			// The bridge handling above does not stop the default console handling.
			return super.onConsoleMessage(consoleMessage);
		}
	};

	private WebViewClient viewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A URL containing "bdscheme" is a signal, not a navigation: the load is cancelled and
			// the page's bridge is told to run _fetchQueue instead.
			if (url.indexOf("bdscheme") != -1) {
				view.loadUrl("javascript:BMapCom.Bridge._fetchQueue();");
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Any load error closes the whole page.
			showLoadError(errorCode + "");
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			hideLoading();

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			if (url.indexOf(FILE_PREFIX) != -1) {
				currentUrl = url.replaceAll(FILE_PREFIX
						+ component.getComDirPath(), "");
				showLoading();
			} else {
				currentUrl = url;
			}

			super.onPageStarted(view, url, favicon);
		}

	};

	/**
	 * The overlay swaps the WebView for loadingView on the spot. The dialog methods below post to
	 * the handler instead.
	 */
	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		webView.setVisibility(View.INVISIBLE);
	}

	private void hideLoading() {
		loadingView.setVisibility(View.INVISIBLE);
		webView.setVisibility(View.VISIBLE);
	}

	/**
	 * Posted rather than shown directly, so the dialog appears on the handler thread after the
	 * current message finishes.
	 */
	private void showLoadingDialog() {
		handler.sendEmptyMessage(MSG_SHOW_LOADING);
	}

	private void dismissLoadingDialog() {
		handler.sendEmptyMessage(MSG_HIDE_LOADING);
	}

	/**
	 * Last pageNum from a putPageState reply of any container.
	 */
	public static int getPageNum() {
		return pageNum;
	}

	@SuppressLint("HandlerLeak")
	class ContainerHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			// Dialog messages are handled first; the separate if below handles replies.
			if (msg.what == MSG_SHOW_LOADING) {
				ProgressDialogHelper.showMessageDialog(getActivity(), null,
						"正在搜索您所需的信息...");
			} else if (msg.what == MSG_HIDE_LOADING) {
				ProgressDialogHelper.dismissDialog();
			}

			if (msg.what == MSG_PAGE_INFO) {

				String result = (String) msg.obj;
				// A plain substring test, so any reply mentioning getPageParam ends the timer.
				if (result.indexOf("getPageParam") != -1) {
					pageParamStartTime = System.currentTimeMillis()
							- pageParamStartTime;
					Logger.logWithTag("getPageParam", pageParamStartTime + "ms");
				}

				try {

					JSONObject jsonObject = new JSONObject(result);
					String handlerName = jsonObject.getString("handlerName");

					// The dialog shown for the last request closes once its own reply arrives.
					if (bridgeMessage != null && TextUtils.equals(handlerName, bridgeMessage.getHandlerName())) {
						dismissLoadingDialog();
					}

					// openWindow is handled natively and nothing is sent back to the page.
					if (handlerName.equals("openWindow")) {
						OpenPageCommand.OpenPageTarget target = new OpenPageCommand.OpenPageTarget(
								component.getId(),
								jsonObject.getJSONObject("responseData"));

						// With a valid path, the URL opens in the same component. Otherwise the
						// path is used as a cache key, and the cached parameters relaunch the
						// component at the entry key found for that path.
						if (target.type == OpenPageCommand.OpenType.thisWebView) {
							if (target.isPathValid()) {
								ComponentLaunchController.getInstance()
										.launchUrl(component.getId(),
												target.path);
							} else {

								String jsonParams = ComponentDataCache
										.getInstance().getValue(
												component.getId(), target.path);
								ComponentManager.getInstance()
										.launchComponentWithParams(
												component.getId(), "",
												jsonParams,
												component.findEntryKey(target.path));
							}
						}

						// Native targets are forwarded whole to PlatformMessageHandler.
						if (target.type == OpenPageCommand.OpenType.nativeView) {
							PlatformMessageHandler.getInstance().dispatchJson(
									jsonObject);
						}
					} else {
						// Every other reply goes into the page's bridge as script, with result
						// written in as an object literal, so it must be valid JSON.
						loadUrl("javascript:BMapCom.Bridge._handleMessageFromObjC(JSON.stringify("
								+ result + "));");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}
	}

	/**
	 * Acts only on showTemplate. It sets has_back_btn to 1 when the previous page name is "list",
	 * otherwise 0, then passes data to a TemplateDispatcher that has this container as its
	 * TemplateHost. A missing data or param object throws, and no template is shown.
	 */
	private void handleShowTemplate(String result) {

		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getString("handlerName").equals("showTemplate")) {
				JSONObject dataToTemplate = jsonObject.getJSONObject("data");

				JSONObject paramObj = dataToTemplate.getJSONObject("param");
				paramObj.put("has_back_btn", TextUtils.equals(getPreviousPageName(), "list") == true ? 1 : 0);

				new TemplateDispatcher(this).dispatch(
						dataToTemplate.toString(), null);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * For getComInfo, data is replaced with component.toJson(). Other messages, and text that does
	 * not parse, are returned unchanged.
	 */
	private String handleGetComInfo(String result) {

		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getString("handlerName").equals("getComInfo")) {
				jsonObject.remove("data");

				jsonObject.put("data", component.toJson());

				result = jsonObject.toString();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 处理jsbridge的消息
	 * 
	 * @param content
	 *            ReceiveMessage Object JsonData
	 */
	private void handleBridgeMessage(String content) {

		// Console output that is not JSON, such as ordinary page logs, is ignored.
		boolean isJson = JsonUtils.isJson(content);
		if (isJson) {
			// Replies to dispatch are resolved here and still go on through the steps below.
			jsCallbackRegistry.handleResponse(content);

			// getPageInfo is answered locally and never reaches MessageBridge.
			PageInfoRequest pageInfoMessage = new PageInfoRequest(content);
			boolean isPageInfoMsg = pageInfoMessage.handlePageInfoRequest();

			if (!isPageInfoMsg) {

				// Starts the getPageParam timer that ContainerHandler finishes.
				if (content.indexOf("getPageParam") != -1) {
					pageParamStartTime = System.currentTimeMillis();
				}

				// A domReady notice hides the loading views and starts putPageState.
				handleWebviewState(content);

				// Each step takes the output of the one before it, and handleShowTemplate and
				// MessageBridge both see the final text.
				String withParams = PageParamCommand.injectParams(content,
						currentUrl, component.getId());

				String getComInfo = handleGetComInfo(withParams);

				String content2 = CurrentInfoCommand.injectComIdAndCacheKey(
						getComInfo, this.component.getId(), currentUrl);

				handleShowTemplate(content2);
				// MessageBridge replies return to handler as MSG_PAGE_INFO messages.
				bridgeMessage = new CommandRequest(content2, handler, MSG_PAGE_INFO);
				MessageBridge.getInstance().dispatch(bridgeMessage);

				// The dialog is shown only when the request reports ready after dispatch.
				if (bridgeMessage.isReady()) {
					showLoadingDialog();
				}
			}

		}
	}

	/**
	 * Reports finished only when handlerName is webviewState and data.domReady is "finished". A
	 * missing key is caught and gives none.
	 */
	private static class WebviewStateParser {

		public enum DomReadyState {
			none, finished
		}

		DomReadyState parseDomState(JSONObject jsonObject) {
			try {
				if (jsonObject.getString("handlerName").equals("webviewState")) {
					if (jsonObject.getJSONObject("data").getString("domReady")
							.equals("finished")) {
						return DomReadyState.finished;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return DomReadyState.none;
		}
	}

	/**
	 * On finished, it hides the overlay and the dialog, then asks the page for putPageState and
	 * stores the pageNum of the reply in the shared static.
	 */
	private void handleWebviewState(String content) {
		WebviewStateParser parser = new WebviewStateParser();

		try {

			JSONObject jsonObject = new JSONObject(content);
			switch (parser.parseDomState(jsonObject)) {
			case finished:
				hideLoading();
				dismissLoadingDialog();
				dispatch("putPageState", null, new CallbackManager.Callback() {

					@Override
					public void onResult(String json) {

						try {

							JSONObject job = new JSONObject(json);

							if (job != null) {
								pageNum = JsonUtils.getInt(
										new JSONObject(json), "pageNum");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
				break;

			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Answers getPageInfo from the page history stack, without MessageBridge.
	 */
	private class PageInfoRequest {

		private String requestJson;
		private final static String PAGE_INFO_ACTION = "getPageInfo";

		public PageInfoRequest(String content) {
			this.requestJson = content;
		}

		public boolean handlePageInfoRequest() {
			boolean result = false;
			try {
				JSONObject requestJsonObject = new JSONObject(requestJson);
				String actionName = requestJsonObject.optString("handlerName");
				if (!TextUtils.isEmpty(actionName)
						&& PAGE_INFO_ACTION.equals(actionName)) {

					String pageInfo = buildPageInfo();
					sendPageInfo(pageInfo);
					result = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return result;
		}

		private void sendPageInfo(String pageInfo) {
			// Sent as MSG_PAGE_INFO, so the answer reaches the page through ContainerHandler just
			// as bridge replies do.
			Message msg = Message.obtain(handler);
			msg.obj = pageInfo;
			msg.what = MSG_PAGE_INFO;
			handler.sendMessage(msg);
		}

		/**
		 * Walks the stack from bottom to top. The last record gives topName, and the
		 * second-to-last gives pageName plus pageTag. With history [map, list, this], topName is
		 * this page's name and prevTopName is list's name and tag. With fewer than two records,
		 * both stay empty.
		 */
		private String buildPageInfo() {
			String topName = "";
			String prevTopName = "";
			Stack<HistoryRecord> hisStack = getTask().getTaskManager()
					.getHistory();
			Iterator<HistoryRecord> iterator = hisStack.iterator();
			int count = 0;
			int hisLen = hisStack.size();
			HistoryRecord hisRecord;

			while (iterator.hasNext()) {
				if (hisLen <= 1) {// 如果就一个窗口，结束查找
					break;
				}
				if (count == hisLen - 1) {
					hisRecord = iterator.next();
					topName = hisRecord.pageName;
				} else if (count == hisLen - 2) {
					hisRecord = iterator.next();
					prevTopName = hisRecord.pageName + hisRecord.pageTag;
				} else {
					iterator.next();
				}
				count++;
			}

			// Builds {"name":top,"prevPageInfo":{"name":prev}} as the response body for the
			// request.
			JSONObject prveTopObj = new JSONObject();
			JSONObject topObj = new JSONObject();

			try {
				prveTopObj.put("name", prevTopName);
				topObj.put("name", topName);
				topObj.put("prevPageInfo", prveTopObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String result = CommandBase.buildResponse(requestJson,
					topObj.toString());

			Logger.logWithTag(PAGE_INFO_ACTION, result);

			return result;
		}

	}

	/**
	 * Returns the pageTag of the second-to-last history record, or its pageName when the tag is
	 * empty, and returns empty with fewer than two records. For [map, list with empty tag, this],
	 * it gives list's pageName.
	 */
	public String getPreviousPageName() {

		String topName = "";
		Stack<HistoryRecord> hisStack = getTask().getTaskManager().getHistory();
		Iterator<HistoryRecord> iterator = hisStack.iterator();
		int count = 0;
		int hisLen = hisStack.size();
		HistoryRecord hisRecord;

		while (iterator.hasNext()) {
			if (hisLen <= 1) {// 如果就一个窗口，结束查找
				break;
			}

			if (count == hisLen - 2) {
				hisRecord = iterator.next();
				topName = hisRecord.pageTag;
				if (TextUtils.isEmpty(topName)) {
					topName = hisRecord.pageName;
				}
				break;
			}

			iterator.next();
			count++;
		}

		return topName;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// On return from another page, the existing WebView and its state are kept and nothing is
		// reloaded.
		if (isNavigateBack()) {
			return;
		}

		arguments = getArguments();
		if (arguments == null) {
			// Without arguments there is nothing to load, so the page closes.
			goBack();
			return;
		}

		comType = arguments.getString("com_tag");

		// poiX and poiY go into the static cachedX and cachedY of both POI templates. A value that
		// is not an integer is skipped and the old value kept.
		if (!StringHelper.isEmpty(arguments.getString("poiX"))) {
			String centerX = arguments.getString("poiX");
			try {
				int centerXX = new Integer(centerX);
				PoiHeaderTemplate.cachedX = centerXX;
				PoiFooterTemplate.cachedX = centerXX;
			} catch (Exception e1) {

			}

		}

		if (!StringHelper.isEmpty(arguments.getString("poiY"))) {
			String centerY = arguments.getString("poiY");
			try {
				int centerYY = new Integer(centerY);
				PoiHeaderTemplate.cachedY = centerYY;
				PoiFooterTemplate.cachedY = centerYY;
			} catch (Exception e1) {

			}
		}

		if (TextUtils.isEmpty(comType)) {
			comType = "http";
		}

		// Header and footer start hidden until a template is added.
		initLayoutContainers(view);

		String comId = arguments.getString("com_id");
		String comEntryPath = arguments.getString("com_entry_path");
		// The component is used for the entry URL, the directory prefix and the ids in every
		// bridge message.
		component = ComponentRegistry.getInstance().findComponent(comId);
		webView = (ScrollWebView) view.findViewById(com.baidu.BaiduMap.fute.R.id.webview);
		loadingView = view.findViewById(com.baidu.BaiduMap.fute.R.id.layout_loading);
		configWebView(webView);

		// Any other tag loads nothing and skips the trace entry.
		if (comType.equals("com")) {

			String path = component.getEntryUrl(comEntryPath);

			loadUrl(path);
		} else if (comType.equals("http")) {

			String url = arguments.getString("com_url");

			loadUrl(url);

		} else {
			return;
		}
		TrackLogger.addTrack("WebComContainer onViewCreated()");
	}

	/**
	 * JavaScript is required by the bridge. LOAD_CACHE_ELSE_NETWORK uses cached copies even when
	 * stale, and the two clients wire in console and URL handling.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void configWebView(WebView webView) {
		if (webView != null) {
			webView.getSettings().setJavaScriptEnabled(true);

			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setDatabaseEnabled(true);
			webView.setFocusable(true);
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			webView.setWebChromeClient(chromeClient);
			webView.setWebViewClient(viewClient);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		handleActivityResult(getActivity(), requestCode, resultCode, data);
	}

	/**
	 * The helper is built once from the application context on the first call.
	 */
	public void handleActivityResult(Context context, int requestCode,
			int resultCode, Intent data) {
		if (activityResultHelper == null) {
			activityResultHelper = new ShareHelper(
					context.getApplicationContext(),
					2);
		}
		activityResultHelper.onActivityResult(requestCode, resultCode, data);
	}

	protected void initLayoutContainers(View rootView) {

		headerContainer = (RelativeLayout) rootView
				.findViewById(com.baidu.BaiduMap.fute.R.id.lay_header_container);
		footerContainer = (RelativeLayout) rootView
				.findViewById(com.baidu.BaiduMap.fute.R.id.lay_footer_container);

		hideTemplateContainers();
	}

	protected void hideTemplateContainers() {
		headerContainer.setVisibility(View.GONE);
		footerContainer.setVisibility(View.GONE);
	}

	/**
	 * A template is accepted only when it is non-null, visible and has a view.
	 */
	protected boolean isTemplateValid(TemplateView nativeTemplate) {

		if (nativeTemplate == null || nativeTemplate.isVisible() == false
				|| nativeTemplate.getView() == null) {
			return false;
		}

		return true;
	}

	/**
	 * Replaces whatever the header or footer container held and shows it. A position that is
	 * neither Header nor Footer is logged and ignored.
	 */
	@TargetApi(8)
	@Override
	public void addTemplate(TemplateView nativeTemplate) {
		Logger.logWarning(System.currentTimeMillis() + "call showTemplateContainer");

		if (!isTemplateValid(nativeTemplate)) {
			Logger.logWarning("showTemplateContainer# checkNativeTemplate return false");
			return;
		}

		RelativeLayout layContainer = getTemplateContainer(nativeTemplate
				.getPosition());

		if (layContainer == null) {
			Logger.logWarning("showTemplateContainer# getTemplateContainer == null");
			return;
		}

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layContainer.removeAllViews();
		layContainer.addView(nativeTemplate.getView(), layoutParams);
		layContainer.setVisibility(View.VISIBLE);
	}

	protected RelativeLayout getTemplateContainer(
			TemplateView.Position templateType) {

		if (templateType == TemplateView.Position.Header) {
			return headerContainer;
		}
		else if (templateType == TemplateView.Position.Footer)
		{
			return footerContainer;
		}

		return null;
	}

	/**
	 * Header and Footer are hidden; other positions do nothing.
	 */
	protected void hideTemplateContainer(TemplateView.Position templateType) {
		View container = getTemplateContainer(templateType);

		if (container != null) {
			container.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends {"data":..., "callbackId":id, "handlerName":name} to the page, with a null jsonObject
	 * sent as {}. The callback runs when a console reply with that id reaches handleBridgeMessage.
	 * Because loadUrl is used, a missing WebView closes the page.
	 */
	@Override
	public void dispatch(String handlerName, JSONObject jsonObject,
			CallbackManager.Callback jsCallback) {
		String callbackId = jsCallbackRegistry.register(jsCallback);
		if (jsonObject == null) {
			jsonObject = new JSONObject();
		}
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("data", jsonObject);
			jsonData.put("callbackId", callbackId);
			jsonData.put("handlerName", handlerName);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String jsfunction = "javascript:BMapCom.Bridge._handleMessageFromObjC(JSON.stringify("
				+ jsonData.toString() + "));";
		Logger.logMessage("callJsFuncation" + jsfunction);
		loadUrl(jsfunction);

	}

	@Override
	public ComponentConfig getJsBridge() {
		return component;
	}

	/**
	 * Creates and keeps an empty Bundle when the page got no arguments.
	 */
	public Bundle getOrCreateArguments() {
		if (arguments == null) {
			arguments = new Bundle();
		}

		return arguments;
	}

	/** Goes back in the web view's own history; false when it has none. */
	public boolean handleBack() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}

	/** Shows the host's map page. */
	public void showMap() {
		com.baidu.components.platform.api.PageNavigator.navigateMapPage(
				com.baidu.baidumaps.base.MapFramePage.class, null);
	}
}
