package com.baidu.baidumaps.poi.page;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.util.PicUploadLauncher;
import com.baidu.baidumaps.common.util.UrlOpener;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.util.AccountUtils;
import com.baidu.mapframework.widget.TitleBar;
import com.baidu.platform.comapi.filesync.ModuleManager;
import com.baidu.platform.comapi.filesync.ModuleType;
import com.baidu.platform.comapi.util.DeviceInfo;
import com.baidu.platform.comapi.util.NetworkUtils;
import com.baidu.sapi2.BDAccountManager;
import com.baidu.sapi2.ui.LoginActivity;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class PlaceDeepDetailPage extends BasePage implements TitleBar.TitleBarListener {

	/**
	 * Values read from the page arguments; readArguments turns a null uid, placeName, tel or qid
	 * into an empty string, while poiName, url and title can stay null.
	 */
	static class PlaceInfo{
		public String uid = null;
		public String placeName = null;
		public String tel = null;
		public String url = null;
		public int locX = 0;
		public int locY = 0;
		public String qid = null;
		public String title = null;
		public String poiName = null;
	}
	
	/**
	 * Read by injectPlaceInfo and copied into the bundles of the open* methods, so the next page
	 * gets the same place.
	 */
	protected PlaceInfo placeInfo = new PlaceInfo();
	
	
	/**
	 * Kept across view recreation, so a page coming back from the stack reuses the same inflated
	 * tree and WebView.
	 */
	private View rootView;
	
	public WebView webView = null;
	private TitleBar titleBar = null;
	
	/**
	 * Query parameters of the incoming URL minus "page"; injectPlaceInfo appends each one as an
	 * extra JSON field.
	 */
	protected HashMap<String, String> urlParams = new HashMap<String, String>();

	/**
	 * Only the first "openModule?name=sbUgc" command opens the comment page with defaultStatus
	 * true; the back button clears the flag.
	 */
	private boolean hasOpenedComment = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// A view can have only one parent, so a reused root is detached from its old container
		// before it is returned again.
		if (this.rootView == null) {
			this.rootView = inflater.inflate(R.layout.place_deep_detail, container, false);
		} else {
			ViewParent parent = this.rootView.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(this.rootView);
			}
		}
		return this.rootView;
	}

	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// When navigating back, the existing views and loaded page are kept, so arguments are not
		// reread and nothing reloads.
		if(!isNavigateBack()){
			// 读参数
			Bundle bundle = getPageArguments();
			if(bundle != null){
				readArguments(bundle);
			}
			
			// 设置子控件，参数
			setupViews();
			
			//设置位置
			setupLayout();
		}
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public String getPageLogTag() {
		return "PoiDSubPG";
	}

	@Override
	public int getPageScrollStatus() {
		return 1;
	}

	@Override
	public boolean isSubPage() {
		return true;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
	private void setupViews(){
		titleBar = (TitleBar)this.rootView.findViewById(R.id.title_bar);
		titleBar.setTitleBarListener(this);
		titleBar.setRightVisible(false);
		titleBar.setTitle("");
		
		webView = (WebView) this.rootView.findViewById(R.id.place_deep_detail_webview);
		webView.setVisibility(View.INVISIBLE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// DOM storage database files go into a private app directory named "database".
		final String dbPath = getActivity().getDir("database", Context.MODE_PRIVATE).getPath();
		webView.getSettings().setDatabasePath(dbPath);
		webView.getSettings().setAppCacheEnabled(true);
		// Cached copies are used first; the "refresh" command switches to LOAD_DEFAULT before it
		// reloads.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		// removeJavascriptInterface exists only from Honeycomb on, so older releases skip the
		// call.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
		}
		
		webView.setWebChromeClient(new WebChromeClient(){
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At full progress the height is reset, the place data is pushed into the page and
				// the subclass hook runs, in that order.
				if (newProgress == 100) {
					adjustWebViewHeight();
					injectPlaceInfo();
					onLoadFinished();
				} 
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// A title set in readArguments for sale or groupon pages wins; otherwise the
				// document title fills the bar.
				if(placeInfo.title==null || placeInfo.title.length()<=0){
					titleBar.setTitle(title);
				}
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
	                String defaultValue, JsPromptResult result){
				String proto;
				try {
					// The message is URL-decoded so that encoded commands still match; a malformed
					// escape throws IllegalArgumentException and the raw text is used instead.
					proto = URLDecoder.decode(message);
				} catch (IllegalArgumentException e) {
					proto = message;
				}
				boolean toRet = false;

				if (proto.startsWith("bdapi://")) {
					result.cancel();
					handleJsCommand(proto.substring(8));
					toRet = true;
				} else {
					toRet = super.onJsPrompt(view, url, message, defaultValue, result);
				}

				return toRet;
			}
		});

		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.startsWith("bdapi://")){
					if(url.length() > 8){
						// 解析并处理
						String func = url.substring(8, url.length());
						handleJsCommand(func);
					}
				}
				else if(url.startsWith("http://")){
					openWebShell(url);
				}
				else{
					if (getActivity() != null) UrlOpener.openUrl(url, getActivity());
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Network errors and HTTP auth challenges both end in the error state, which stops
				// loading and shows the error text.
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
		
		// Starting state: the spinner is visible, the error text is hidden and the page is hidden.
		this.rootView.findViewById(R.id.place_deep_detail_loading_layout).setVisibility(View.VISIBLE);
		this.rootView.findViewById(R.id.place_deep_detail_loading_pbar).setVisibility(View.VISIBLE);
		this.rootView.findViewById(R.id.place_deep_detail_loading_textview).setVisibility(View.GONE);
	}

	protected void onLoadFinished(){
		// do nothing, to be overridden
	}

	protected void readArguments(Bundle bundle){
		final String url = bundle.getString("placedeepurl");
		placeInfo.placeName = bundle.getString("placename");
		placeInfo.poiName = bundle.getString("poi_name");
		if(placeInfo.placeName == null){
			placeInfo.placeName = "";
		}
		placeInfo.uid = bundle.getString("uid");
		if(placeInfo.uid == null){
			placeInfo.uid = "";
		}
		placeInfo.tel = bundle.getString("tel");
		if(placeInfo.tel == null){
			placeInfo.tel = "";
		}
		placeInfo.locX = bundle.getInt("LocX");
		placeInfo.locY = bundle.getInt("LocY");
		placeInfo.qid = bundle.getString("qid");
		if(placeInfo.qid == null){
			placeInfo.qid = "";
		}

		if(!TextUtils.isEmpty(url)){
			urlParams = parseUrlParams(url);
			String url1 = urlParams.remove("page");
			if(url1.startsWith("http://")){
				placeInfo.url = "https://" + url1.substring(7);
			}else{
				placeInfo.url = ModuleManager.getInstance().getResourceUri(url1, ModuleType.PLACE);
			}
			if(url1.contains("sale.html")){
				placeInfo.title = "优惠详情";
			}
			else if(url1.contains("groupon.html")){
				placeInfo.title = "团购详情";
			}
			else{
				placeInfo.title = "";
			}
		}
	}
	
	private void setupLayout(){
		// post runs this task on the UI thread after layout, when rootView and titleBar have real
		// heights; the Thread object serves only as a Runnable and is never started. The page load
		// starts only here, so the page always begins at the computed height.
		webView.post(new Thread(){
			@Override
			public void run(){
				android.view.ViewGroup.LayoutParams lp = webView.getLayoutParams();
				lp.height = rootView.getHeight() - titleBar.getHeight();
				webView.setLayoutParams(lp);
				loadPageUrl();
			}
		});
		
		webView.setVisibility(View.INVISIBLE);
		this.rootView.findViewById(R.id.place_deep_detail_loading_layout).setVisibility(View.VISIBLE);
		this.rootView.findViewById(R.id.place_deep_detail_loading_pbar).setVisibility(View.VISIBLE);
		this.rootView.findViewById(R.id.place_deep_detail_loading_textview).setVisibility(View.GONE);

		if(placeInfo.title != null){
			titleBar.setTitle(placeInfo.title);
		}else{
			titleBar.setTitle("");
		}
		
		// Picture list pages get a dark background and all others get white.
		if(placeInfo.url.contains("picList.html")){
			webView.setBackgroundColor(0xFF161616);
		}
		else{
			webView.setBackgroundColor(0xFFFFFFFF);
		}
	}

	/**
	 * Builds a javascript: URL that calls setPlaceInfo with a single-quoted JSON string of place,
	 * device and account values plus every urlParams entry. The closing "}')" is added last so
	 * that the extra fields land inside the object.
	 */
	protected void injectPlaceInfo() {
		String jsfunc = "javascript:setPlaceInfo('{\"uid\":\"%s\",\"tel\":\"%s\",\"src_name\":\"%s\",\"xda_bdx\":\"%d\",\"xda_bdy\":\"%d\",\"xda_ov\":\"%s\",\"xda_m\":\"%s\",\"cuid\":\"%s\",\"xda_ver\":\"%s\",\"qid\":\"%s\",\"bduss\":\"%s\"";

		DeviceInfo sysOSAPIv2 = DeviceInfo.getInstance();

		// The place text fields and the url parameters go through escapeJs; the device fields and
		// bduss are inserted as returned.
		jsfunc = String.format(jsfunc, escapeJs(placeInfo.uid), escapeJs(placeInfo.tel), escapeJs(placeInfo.placeName), placeInfo.locX,
				placeInfo.locY, sysOSAPIv2.getOsVersion(), sysOSAPIv2.getMbModel(), sysOSAPIv2.getCuid(),
				sysOSAPIv2.getSoftVersion(), escapeJs(placeInfo.qid), AccountUtils.cachedBduss);

		if (urlParams.size() > 0)
		{
			StringBuffer sb = new StringBuffer(128);
			sb.append(jsfunc);

			Set set = urlParams.entrySet();
			Iterator iter = set.iterator();
			while (iter.hasNext())
			{
				Map.Entry entry = (Map.Entry) iter.next();
				String key= (String) entry.getKey();
				String val=(String)entry.getValue();
				sb.append(",\"");
				sb.append(escapeJs(key));
				sb.append("\":\"");
				sb.append(escapeJs(val));
				sb.append("\"");
			}
			jsfunc = sb.toString();
		}

		jsfunc = jsfunc + "}')";
		// 提交网页
		webView.loadUrl(jsfunc);
	}
	
	protected void loadPageUrl(){
		webView.loadUrl(placeInfo.url);
	}

	/**
	 * Escapes for two decoding layers: the JS single-quoted literal, then the JSON parse. A
	 * backslash becomes four, which the literal reduces to two and JSON to one. A double quote
	 * becomes two backslashes and a quote, read as \" and then ". A single quote gets one
	 * backslash for the literal. Null stays null, which String.format prints as "null".
	 */
	private static String escapeJs(String s){
		if(s == null){
			return null;
		}
		return s.replace("\\", "\\\\\\\\").replace("'", "\\'").replace("\"", "\\\\\"");
	}
	
	/**
	 * Makes the WebView fill the space under the title bar and scrolls it to the top; a later
	 * "relayout" can enlarge it.
	 */
	private void adjustWebViewHeight(){
		android.view.ViewGroup.LayoutParams lp = webView.getLayoutParams();
		lp.height = rootView.getHeight() - titleBar.getHeight();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		webView.setLayoutParams(lp);
		webView.scrollTo(0, 0);
	}
	
	/**
	 * In the error state loading stops, the page is hidden, and the loading layout shows its error
	 * text instead of the spinner.
	 */
	protected void showLoadError(){
		webView.stopLoading();
		webView.setVisibility(View.INVISIBLE);
		this.rootView.findViewById(R.id.place_deep_detail_loading_layout).setVisibility(View.VISIBLE);
		this.rootView.findViewById(R.id.place_deep_detail_loading_textview).setVisibility(View.VISIBLE);
		this.rootView.findViewById(R.id.place_deep_detail_loading_pbar).setVisibility(View.GONE);
	}

	@SuppressLint("FloatMath")
	protected void handleJsCommand(String func){
		if(func == null || "".equals(func)){
			return;
		}
		
		if("refresh".equalsIgnoreCase(func)){
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			loadPageUrl();
		}
		else if(func.equalsIgnoreCase("openModule?name=sbUgc")){
			if(!hasOpenedComment){
				openCommentPage(func,true);
				hasOpenedComment=true;
			}
			else{
				openCommentPage(func,false);
			}
		}
		else if(func.startsWith("relayout")){
			// 如果没有active的webview，不要处理
			if(webView == null || rootView == null){
				return;
			}
			
			// The page is shown and the loading layout removed even when no height parameter
			// follows.
			webView.setVisibility(View.VISIBLE);
			this.rootView.findViewById(R.id.place_deep_detail_loading_layout).setVisibility(View.GONE);

			// 查找？
			int index = func.indexOf("?");
			if(index >= 0){
				String[] params = func.substring(index + 1).split("&");
				for(String param : params){
					String[] keyValue = param.split("=");

					if(keyValue.length == 2){
						if("height".equals(keyValue[0])){
							try{
								int height = Integer.parseInt(keyValue[1]);
								android.view.ViewGroup.LayoutParams lp = webView.getLayoutParams();

								float density = DeviceInfo.getInstance().getDensity();
								// The height from the page is scaled by density, with densities
								// under 1 treated as 1, and it never drops below the space under
								// the title bar. Example: height=500 at density 2.0 gives 1000;
								// with a 1200-pixel root and a 100-pixel title bar the minimum is
								// 1100, so the height becomes 1100.
								height = (int)Math.ceil(height * (density < 1.0F ? 1.0F : density));
								int minHeight = rootView.getHeight() - titleBar.getHeight();
								if(minHeight <= height){
									minHeight = height;
								}
								lp.height = minHeight;
								webView.setLayoutParams(lp);
							}catch (Exception e){
								// A non-numeric height falls back to filling the parent.
								android.view.ViewGroup.LayoutParams lp = webView.getLayoutParams();
								lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
								lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
								webView.setLayoutParams(lp);
							}
							
							break;
						}
					}
				}
			}
		}
		else if(func.startsWith("newwindow?page=")){
			// "newwindow?page=" is 15 characters, so a value must follow. Cutting at 10 keeps
			// "page=...", which the new page's readArguments parses back into its own address and
			// parameters.
			if(func.length() > 15){
				// 打开页面
				String strurl = func.substring(10);
				openDeepDetail(strurl);
			}
		}
		else if(func.equalsIgnoreCase("openUserLogin")) {
			login();
			
		}
		else if(func.equalsIgnoreCase("getUserInfo")) {
			// When logged in, sends the user name and bduss to setUserInfo; otherwise calls it
			// with no argument.
			if(BDAccountManager.getInstance().isLogin()) {
				//提交网页
				final StringBuffer sb = new StringBuffer(128);
				sb.append("javascript:setUserInfo('{\"username\":\"");
				sb.append(AccountUtils.getUserName());
				sb.append("\",\"bduss\":\"");
				sb.append(AccountUtils.cachedBduss);
				sb.append("\" }');");
				String url = sb.toString();
				webView.loadUrl(url);
			}else {
				webView.loadUrl("javascript:setUserInfo();");
			}
			
		}
		else if(func.startsWith("checkApp")) {
			// "checkApp?id=" is 12 characters, so an id must follow. setAppStat gets stat 1 when
			// an installed package name matches the id exactly, and 0 otherwise.
			if(func.length() > 12){
				
				String appID = func.substring(func.indexOf("?id=")+4);
				
				boolean bIsInstalled = false;
				
				List<PackageInfo> packages = getActivity().getPackageManager().getInstalledPackages(0);
				   for(int i=0;i<packages.size();i++) {
				    
				    if(appID.equals(packages.get(i).packageName)){
				    	bIsInstalled = true;
				    }
				}
				   if(bIsInstalled){
					   webView.loadUrl("javascript:setAppStat('{\"id\":\""+ appID +"\",\"stat\":"+ 1+"}');");
				   }else{
					   webView.loadUrl("javascript:setAppStat('{\"id\":\""+ appID +"\",\"stat\":"+0+"}');");
				   }
			}
		}
		else if(func.startsWith("downloadApp")){
			
			if(func.length() > 15){
				
				// Everything after "?url=" is passed unchanged to UrlOpener.
				String downurl = func.substring(func.indexOf("?url=")+5);
				if (getActivity() != null) UrlOpener.openUrl(downurl, getActivity());
				
			}
		}
		else if(func.startsWith("getnetworkstatus")){
			// Only the "callback" parameter is used: its decoded name is called with
			// {"networkStatus":1} when the SIM is ready and 0 otherwise. Any exception is
			// swallowed and no reply is sent.
			int index = func.indexOf("?");
			if(index >= 0){
				StringBuilder stb = new StringBuilder();
				String[] params = func.substring(index + 1).split("&");
				for(String param : params){
					String[] keyValue = param.split("=");
					if(keyValue.length == 2){
						try {
							if("callback".equals(keyValue[0])){
								String callbackFunc = Uri.decode(keyValue[1]);
								stb.append("javascript:");
								stb.append(callbackFunc);
								stb.append("(");
								stb.append("{\"networkStatus\":");
								
								boolean ready = NetworkUtils.isSimReady(getActivity().getApplicationContext());
								if(ready){
									stb.append(1);
								}else{
									stb.append(0);
								}
								stb.append("})");
								webView.loadUrl(stb.toString());
								break;
							}
						} catch (Exception e) {
						}
					}
				}
			}
		}else if(func.startsWith("openModule?name=")){
			PicUploadLauncher.launch(placeInfo.uid, placeInfo.placeName);
		}else if(func.startsWith("poidetail")){
			onPoiDetail();
		}else if(func.startsWith("webviewStat?stat=")){
			if(func.indexOf("?") >= 0){
				// "webviewStat?stat=" is 17 characters, so the substring is the stat value, passed
				// on only when it is non-empty.
				String param = func.substring(17);
				if(!TextUtils.isEmpty(param)){
					onStatEvent(param);
				}
			}
		}
	}
	
	/**
	 * Empty hooks for subclasses; onLoadFinished runs after each full load, right after the place
	 * data is injected.
	 */
	protected void onStatEvent(String param){
		// do nothing, to be overridden
	}

	protected void onPoiDetail(){
		// do nothing, to be overridden
	}
	/**
	 * Starts the comment edit page with the command text as its URL, the current place fields, and
	 * whether this is the first open.
	 */
	protected void openCommentPage(String url, boolean defaultstatus){
		final Bundle bundle = new Bundle();
		bundle.putString("placedeepurl", url);
		bundle.putInt("LocX", placeInfo.locX);
		bundle.putInt("LocY", placeInfo.locY);
		bundle.putString("placename", placeInfo.placeName);
		bundle.putSerializable("poi_name", placeInfo.poiName);
		bundle.putString("tel", placeInfo.tel);
		bundle.putString("uid", placeInfo.uid);
		bundle.putBoolean("defaultStatus", defaultstatus);
		
		TaskManagers.get().startPage(getActivity(), PlaceCommentEditPage.class.getName(), bundle);
	}
	
	/**
	 * Opens another instance of this page; the url goes both into the bundle and in as a separate
	 * startPage argument.
	 */
	protected void openDeepDetail(String url){
		// 传进去的还是URL
		final Bundle bundle = new Bundle();
		bundle.putString("placedeepurl", url);
		bundle.putInt("LocX", placeInfo.locX);
		bundle.putInt("LocY", placeInfo.locY);
		bundle.putString("placename", placeInfo.placeName);
		bundle.putString("tel", placeInfo.tel);
		bundle.putString("uid", placeInfo.uid);
		bundle.putString("qid", placeInfo.qid);

		TaskManagers.get().startPage(getActivity(), PlaceDeepDetailPage.class.getName(), url, bundle);
	}
	
	/**
	 * Plain http links open in a web shell reached by intent action, carrying only the URL and the
	 * coordinates.
	 */
	protected void openWebShell(String url){
		Bundle bundle = new Bundle();
		bundle.putString("placedeepurl", url);
		bundle.putInt("LocX", placeInfo.locX);
		bundle.putInt("LocY", placeInfo.locY);
		Intent intent = new Intent();
		intent.setAction("baidumaps.intent.action.WEBSHELL");
		intent.putExtra("com.baidu.BaiduMap.SEARCH_BUNDLE", bundle);
		TaskManagers.get().startIntent(getActivity(), intent);
	}
	
	// app 登录
	protected void login(){
		
		
		// The login state is read right after getAuthTokenAsync returns, so the page gets whatever
		// state holds at that moment.
		AccountUtils.BdussCallback bdMapTokenCallBack = new AccountUtils.BdussCallback();

		BDAccountManager.getInstance().getAuthTokenAsync(bdMapTokenCallBack, getActivity(), LoginActivity.class);
		
		if(BDAccountManager.getInstance().isLogin()) {
			//提交网页
			final StringBuffer sb = new StringBuffer(128);
			sb.append("javascript:setUserInfo('{\"username\":\"");
			sb.append(AccountUtils.getUserName());
			sb.append("\",\"bduss\":\"");
			sb.append(AccountUtils.cachedBduss);
			sb.append("\" }');");
			String url = sb.toString();
			webView.loadUrl(url);
		}else{
			webView.loadUrl("javascript:setUserInfo();");
		}
	}
	
	
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();

	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onLeftClick(View v) {
		// Clearing the flag lets a later comment request open with defaultStatus true again.
		hasOpenedComment=false;
		this.goBack();
	}
	
	@Override
	public void onRightClick(View v) {
		//什么都不做
	}
	
	/**
	 * Splits on "&" and then on "=". Only pairs with a non-empty key and value are kept, and the
	 * value is URL-decoded. Text after a second "=" is dropped, and a repeated key keeps its last
	 * value. Example: "page=a.html&uid=&qid=7" gives {page=a.html, qid=7}.
	 */
	private HashMap<String, String> parseUrlParams(String url){
		HashMap<String, String> mapRequest = new HashMap<String, String>();   

		String[] arrSplit=null;   

		String[] arrSplitEqual=null;       
		arrSplit=url.split("[&]"); 
		for(String strSplit:arrSplit){
			arrSplitEqual=strSplit.split("[=]");   

			//解析出键值
			if(arrSplitEqual.length>1){
				//正确解析
				if(!"".equals(arrSplitEqual[0]) && !"".equals(arrSplitEqual[1])){
					mapRequest.put(arrSplitEqual[0], URLDecoder.decode(arrSplitEqual[1]));   


				}   
			}   

		}   
		return mapRequest;   
	}

}
