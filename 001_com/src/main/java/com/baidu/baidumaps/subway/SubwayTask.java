package com.baidu.baidumaps.subway;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.jump.SubwayCities;
import com.baidu.mapframework.app.fpstack.BaseTask;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.stats.PageTimerImpl;
import com.baidu.mapframework.widget.TitleBar;
import com.baidu.platform.comapi.filesync.ModuleManager;
import com.baidu.platform.comapi.filesync.ModuleType;
import com.baidu.platform.comapi.util.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 地铁图页面
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SubwayTask extends BaseTask implements TitleBar.TitleBarListener {

    /**
     * Built in initViews; its left button calls back into onLeftClick, and startLoad or a
     * changeCity command sets its title.
     */
    private TitleBar titleBar = null;
    /**
     * Stays null until initViews runs, so onDestroy and onNewIntent check it before use.
     */
    public WebView webView = null;

    /**
     * Inflated layout holding the WebView and the loading layout, spinner and error text that the
     * methods below toggle.
     */
    private View rootView;

    /**
     * Null until a search bundle or a retained instance arrives; startLoad, injectPlaceInfo and
     * openWebShell read it without a null check.
     */
    private SubwayParams params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds what onRetainCustomNonConfigurationInstance returned from the instance destroyed
        // by a configuration change; the instanceof test also rejects null.
        Object retained = this.getLastCustomNonConfigurationInstance();
        if (retained != null && retained instanceof SubwayParams) {
            params = (SubwayParams) retained;
            // The views are rebuilt and the page reloaded for the kept params.
            initViews();
            startLoad();
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    if (bundle.containsKey("com.baidu.BaiduMap.SEARCH_BUNDLE")) {
                        // params must exist before loadArguments writes into it.
                        params = new SubwayParams();
                        loadArguments(bundle.getBundle("com.baidu.BaiduMap.SEARCH_BUNDLE"));
                        initViews();
                        startLoad();
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // webView is null when no search bundle ever arrived, because initViews never ran.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The views built in onCreate are reused here, or built now if onCreate did not build them.
        // Params are replaced and the index page reloaded.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if (bundle.containsKey("com.baidu.BaiduMap.SEARCH_BUNDLE")) {
                params = new SubwayParams();
                loadArguments(bundle.getBundle("com.baidu.BaiduMap.SEARCH_BUNDLE"));
                // A null webView means onCreate found no search bundle; otherwise the existing
                // views are reused.
                if (webView == null) {
                    initViews();
                }
                startLoad();
            }
        }
    }

    private void initViews() {
        // Inflated with no parent and then set as the content, so the findViewById calls below
        // find views in this layout.
        rootView = View.inflate(this, R.layout.poi_subway, null);
        setContentView(rootView);

        titleBar = (TitleBar) this.findViewById(R.id.title_bar);
        titleBar.setTitleBarListener(this);
        titleBar.setRightVisible(false);

        // Left blank until startLoad sets the city title.
        titleBar.setTitle("");

        // 初始化WebView
        webView = (WebView) rootView.findViewById(R.id.place_deep_detail_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The WebView databases enabled above are kept in the app's private "database" directory.
        String databasePath = this.getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setDatabasePath(databasePath);
        webView.getSettings().setAppCacheEnabled(true);
        // 设置可以支持缩放
        webView.getSettings().setSupportZoom(true);
        // 设置出现缩放工具
        webView.getSettings().setBuiltInZoomControls(true);
        // Cached copies are used when present and the network only otherwise; loadIndexPage sets
        // this again before each load.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.getSettings().setUseWideViewPort(true);

        // rootView has not been laid out yet at this point, so its height is 0; expandWebView or a
        // relayout command sizes the WebView later.
        ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
        layoutParams.height = rootView.getHeight();
        webView.setLayoutParams(layoutParams);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Removes a JavaScript interface named searchBoxJavaBridge_ that some platform WebView
            // versions register by themselves, so page script cannot reach it.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Injection waits for full progress so the page's setPlaceInfo function exists
                // when it is called.
                if (newProgress == 100) {
                    rootView.findViewById(R.id.place_deep_detail_loading_pbar).setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);

                    expandWebView();

                    injectPlaceInfo();
                }

                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onExceededDatabaseQuota(String url,
                                                String databaseIdentifier,
                                                long currentQuota, long estimatedSize,
                                                long totalUsedQuota,
                                                WebStorage.QuotaUpdater quotaUpdater) {
                // Grants twice the page's estimate; for example, a 5 MB estimate gets a 10 MB
                // quota.
                quotaUpdater.updateQuota(estimatedSize * 2);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http 打开新的窗口显示链接
                // bdapi:// 发起js命令
                // 其他协议--调用系统处理
                if (url.startsWith("bdapi://")) { // 如果是百度的api接口
                    if (url.length() > 8) { // 发起js命令
                        String jscommand = url.substring(8, url.length());
                        handleJsCommand(jscommand);
                    }
                } else if (url.startsWith("http://")){
                    // 开窗口显示链接

                     openWebShell(url);
                } else {
                    Uri uri =  Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // A scheme that no installed app handles is dropped without any message.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Replaces the spinner with the error text and stops the load.
                showLoadError();

                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view,
                                                  HttpAuthHandler handler, String host, String realm) {
                // An auth challenge is shown as a load error; the default super implementation
                // then cancels the request.
                showLoadError();

                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

        });

        // Starts with the spinner visible and the error text hidden, the same state startLoad
        // sets.
        rootView.findViewById(R.id.place_deep_detail_loading_layout).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.place_deep_detail_loading_pbar).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.place_deep_detail_loading_textview).setVisibility(View.GONE);
    }

    private void loadArguments(Bundle bundle) {
        // Bundle.getInt returns 0 for any key that is absent.
        params.cityId = bundle.getInt("CityId");
        params.locX = bundle.getInt("LocX");
        params.locY = bundle.getInt("LocY");
        params.poiX = bundle.getInt("poiX");
        params.poiY = bundle.getInt("poiY");
        params.subwayFrom = bundle.getInt("SubwayFrom");
    }

    private void startLoad() {
        // 加载主页面
        loadIndexPage();
        // Produces the city name looked up by id, followed by "地铁图".
        titleBar.setTitle(getCityTitle(params.cityId));

        webView.setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.place_deep_detail_loading_layout).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.place_deep_detail_loading_pbar).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.place_deep_detail_loading_textview).setVisibility(View.GONE);
    }

    private void loadIndexPage() {
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // The page URI comes from the file-sync module manager for the subway module, not from a
        // fixed address.
        String url = ModuleManager.getInstance().getResourceUri("/index.html", ModuleType.SUBWAY);
        webView.loadUrl(url);
        webView.setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.place_deep_detail_loading_layout).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.place_deep_detail_loading_pbar).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.place_deep_detail_loading_textview).setVisibility(View.GONE);
    }

    private void injectPlaceInfo() {
        // Every value is sent as a quoted string inside a JSON text that is passed as one
        // single-quoted JS argument; for example, cityId 131 becomes "cityid":"131".
        String javascript = "javascript:setPlaceInfo('{\"cityid\":\"%d\",\"locx\":\"%d\",\"locy\":\"%d\",\"poix\":\"%d\",\"poiy\":\"%d\",\"dpi\":\"%d\",\"from\":\"%d\",\"cuid\":\"%s\",\"xda_m\":\"%s\",\"xda_ov\":\"%s\"}')";
        DeviceInfo devInfo = DeviceInfo.getInstance();
        javascript = String.format(javascript, params.cityId, params.locX, params.locY, params.poiX, params.poiY, devInfo.getDpi(), params.subwayFrom, devInfo.getCuid(), devInfo.getMbModel(), devInfo.getOsVersion());
        webView.loadUrl(javascript);
    }

    private void expandWebView() {
        // Switches from the height set in initViews or by relayout to filling the parent, and
        // resets any scroll offset.
        ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        webView.setLayoutParams(layoutParams);
        webView.scrollTo(0, 0);
    }

    protected void showLoadError() {
        // Stops the load before showing the error, so later progress callbacks from this load do
        // not reveal the page again.
        webView.stopLoading();
        webView.setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.place_deep_detail_loading_layout).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.place_deep_detail_loading_textview).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.place_deep_detail_loading_pbar).setVisibility(View.GONE);
    }

    protected void handleJsCommand(String jscommand) {
        // Null or empty commands are ignored.
        if (jscommand == null) return;
        if ("".equals(jscommand))
            return;
        // The WebView is revealed and the loading layout hidden even when the command carries no
        // height.
        if (jscommand.startsWith("relayout")) { // 重新调整webview e.g.:relayout?height=1001&notify=1

            webView.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.place_deep_detail_loading_layout).setVisibility(View.GONE);

            // The text after "?" is split on "&" and then on "="; only pairs with exactly two
            // parts count, so "height=" or "a=b=c" are skipped.
            int pos = jscommand.indexOf("?");
            if (pos >= 0) {
                String paramstr = jscommand.substring(pos+1);
                String regex = "&";
                String[] params = paramstr.split(regex);
                for (String param : params) {
                    regex = "=";
                    String[] arr = param.split(regex);
                    if( arr.length == 2 && "height".equals(arr[0])){
                        try {
                            int height = Integer.parseInt(arr[1]);

                            ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
                            float arg = DeviceInfo.getInstance().getDensity();
                            // Densities below 1 are treated as 1, so the height is never scaled
                            // down.
                            if( arg < 1 ) arg = 1;
                            // For example, height=1001 at density 2.0 gives 2002 px; if rootView
                            // is 2200 px tall, 2200 is used, so the WebView is never shorter than
                            // the root view.
                            height = (int) Math.ceil((float)height * arg);
                            int viewHeight = rootView.getHeight();
                            if (viewHeight > height) {
                                layoutParams.height = viewHeight;
                            } else {
                                layoutParams.height = height;
                            }
                            webView.setLayoutParams(layoutParams);
                        } catch (Exception e) { // 使webview铺满整个区域
                            ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
                            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            webView.setLayoutParams(layoutParams);
                        }
                        // Only the first height pair is used, whether or not it parsed.
                        break;
                    }
                }
            }
        } else if (jscommand.startsWith("changeCity")) { // 更换标题栏标题 e.g.:changeCity?city=南京

            // Parsed like relayout; the city value is URL-decoded as UTF-8, so "changeCity?city=X"
            // sets the title to "X地铁图".
            int pos = jscommand.indexOf("?");
            if (pos >= 0) {
                String paramstr = jscommand.substring(pos+1);
                String regex = "&";
                String[] params = paramstr.split(regex);
                for (String param : params) {
                    regex = "=";
                    String[] arr = param.split(regex);
                    if( arr.length == 2 && "city".equals(arr[0])){
                        String city = "";
                        try {
                            city = URLDecoder.decode(arr[1], "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                        }
                        titleBar.setTitle(city + "地铁图");
                        break;
                    }
                }
            }
        }
    }


    private void openWebShell(String url) {
        // Hands the link and the user location to a separate web-shell task under the same
        // search-bundle key this task reads.
        Bundle arguments = new Bundle();
        arguments.putString("placedeepurl", url);
        arguments.putInt("LocX", params.locX);
        arguments.putInt("LocY", params.locY);


        Intent intent = new Intent();
        intent.setAction("baidumaps.intent.action.WEBSHELL");
        intent.putExtra("com.baidu.BaiduMap.SEARCH_BUNDLE", arguments);
        TaskManagers.get().startIntent(this, intent);
    }


    private String getCityTitle(int cityid) {
        // The id is converted to a string because the city lookup is keyed by text.
        return SubwayCities.getInstance().getCityName(Integer.toString(cityid))+"地铁图";
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Only params are kept across a configuration change; onCreate rebuilds the views and
        // reloads the page from them.
        return params;
    }

    @Override
    public void onLeftClick(View v) {
        // The title bar's left button leaves the page; the right button is hidden in initViews and
        // does nothing.
        goBack();
    }

    @Override
    public void onRightClick(View v) {

    }

    /**
     * Integer values copied from the launch bundle by loadArguments and sent to the page by
     * injectPlaceInfo; subwayFrom goes out as "from".
     */
    static class SubwayParams {
        public int cityId;
        public int locX;
        public int locY;

        public int subwayFrom;

        public int poiX;
        public int poiY;
    }


    @Override
    public void onAttachedToWindow() {

        super.onAttachedToWindow();
        // Ends the "SubwayPG" page timer with the current time once the window is attached.
        PageTimerImpl.getInstance().onPageEnd("SubwayPG",
                System.currentTimeMillis());
    }
}
