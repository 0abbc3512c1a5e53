/*
 * Shows a page after a successful upload in a WebView and handles the links on it. onCreate takes
 * the user id from the fragment arguments. initViews then POSTs the bduss token and the shared
 * session JSON to a fixed URL; before that, a flag saying whether a companion app package is
 * installed is added to the JSON. The WebViewClient sends http links to an external viewer,
 * launches the companion app for its own scheme and loads other URLs in place. The first two cases
 * also send a click statistic tagged with the user id. The back key and the back button both leave
 * with a "quit" flag in the result.
 */
package com.baidu.components.uploadpic.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.BaiduMap.fute.R;
import com.baidu.components.uploadpic.action.ActionController;
import com.baidu.components.uploadpic.action.ActionFactory;
import com.baidu.components.uploadpic.api.MapStatRequest;
import com.baidu.components.uploadpic.api.UrlPaths;
import com.baidu.components.uploadpic.util.CommonUtils;
import com.baidu.components.uploadpic.util.DebugLog;
import com.baidu.components.uploadpic.util.UploadConfig2;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.PageTask;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传成功
 * 
 */
@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class UploadSuccFragment extends BasePage implements View.OnClickListener {

    private static final String TAG = "UploadSuccFragment";
    /**
     * Argument key under which the caller passes the user id.
     */
    public static final String USER_ID = "userId";
    private static final String UGC_URL ="https://waps.example/3rd_party/?act=ugc";
    /**
     * Package name that is checked for installation, launched, and reported in the session JSON.
     */
    private static final String SHENBIAN_PACKAGE = "com.baidu.shenbian";

    private WebView webView;
    private TextView titleView;
    private TextView closeView;
    private ImageView backButton;
    /**
     * Stays empty when the argument is missing or empty; the statistics requests then send "0".
     */
    private String userId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            String user_id = args.getString(USER_ID);
            if (!TextUtils.isEmpty(user_id)) {
                userId = user_id;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = null;
        // Without a container no view is inflated, and initViews does not run.
        if (container == null) {
            return null;
        }
        view = inflater.inflate(R.layout.fragment_upload_succ, container, false);
        initViews(view);
        return view;
    }

    @Override
    public boolean onBackPressed() {
        // Returning true tells the page stack the back press is handled here, with "quit" set in
        // the result.
        Bundle bundle = new Bundle();
        bundle.putBoolean("quit", true);
        getTask().goBack(bundle);
        return true;
    }

    private void initViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.iv_topbar_left_back);
        backButton.setOnClickListener(this);
        closeView = (TextView) view.findViewById(R.id.tv_topbar_right_map);
        closeView.setVisibility(View.INVISIBLE);
        titleView = (TextView) view.findViewById(R.id.tv_topbar_middle_detail);
        titleView.setText(R.string.publish_succ);
        // webView
        webView = (WebView) view.findViewById(R.id.web_result);
        webView.getSettings().setJavaScriptEnabled(true);
        // The POST is issued before setupWebView, so the client is attached right after loading
        // starts.
        loadPage(UGC_URL);
        setupWebView();
    }

    private void setupWebView() {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL starting with "http", https included, opens outside the WebView through
                // ACTION_VIEW.
                if (url.startsWith("http")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    sendDownloadStat();
                } else if (url.startsWith("shenbian://api.s.baidu.com")){
                    PackageManager pm = getActivity().getPackageManager();   
                    // getLaunchIntentForPackage returns null when the package is not installed,
                    // which leads to the toast. The statistic is sent in both cases.
                    Intent intent = pm.getLaunchIntentForPackage(SHENBIAN_PACKAGE);
                    if (intent != null) {
                        startActivity(intent); 
                    } else {
                        Toast.makeText(UploadSuccFragment.this.getActivity(), R.string.load_fail, Toast.LENGTH_SHORT).show();
                    }
                    sendOpenStat();
                } else {
                    view.loadUrl(url);
                }
                // Returning true for every URL means this client decides all navigation, including
                // the in-place loadUrl.
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Called on every finished page, not only the first POST result.
                CommonUtils.onPageLoaded();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });

    }

    private void loadPage(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                String bdussString = UploadConfig2.bduss;
                // The body has the form "bduss=…&json_data=…". When the session data is empty, the
                // body is posted as empty bytes.
                String queryString = "";
                // same as queryString, but without the session token
                String loggedQuery = "";
                if(!CommonUtils.isEmpty(UploadConfig2.sessionData)){
                    // Must run before sessionData is read below, because it rewrites the shared
                    // JSON.
                    appendShenbianFlag();
                    DebugLog.info(TAG, "Global.JSON_DATA:" + UploadConfig2.sessionData);
                    queryString = "bduss=" + bdussString + "&json_data=" + UploadConfig2.sessionData;
                    // Logging uses this copy, in which the bduss value is masked.
                    loggedQuery = "bduss=***&json_data=" + UploadConfig2.sessionData;
                }
                byte[] postData = EncodingUtils.getBytes(queryString, "UTF-8");
                webView.postUrl(url, postData);
                DebugLog.error(TAG, "url:" + url);
                DebugLog.error(TAG, "postdata:" + loggedQuery);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 在sessionData的json中添加字段hasShenBianApp,表示是否安装应用
     */
    private void appendShenbianFlag() {
        try {
            // Expects a "result.success" object. If it is missing or the JSON does not parse, a
            // JSONException is printed and sessionData is left unchanged.
            JSONObject jsonObject = new JSONObject(UploadConfig2.sessionData);
            JSONObject succObject = jsonObject.getJSONObject("result").getJSONObject("success");
            try {
                // getPackageInfo throws NameNotFoundException when the package is absent, which
                // gives 0; otherwise the flag is 1.
                getActivity().getPackageManager().getPackageInfo(SHENBIAN_PACKAGE, 0);
                succObject.put("hasShenBianApp", 1);
            } catch (PackageManager.NameNotFoundException e) {
                succObject.put("hasShenBianApp", 0);
            }
            // The change is written back to the shared static, so later readers of sessionData
            // also see the flag.
            UploadConfig2.sessionData = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("quit", true);
            getTask().goBack(bundle);
        }
    }

    /**
     * 发送统计Log : 点击下载
     */
    private void sendDownloadStat() {
        // The factory's object for the first analysis path is cast to MapStatRequest. The uid is
        // "0" when no user id was given, and the reply goes to the shared empty callback.
        MapStatRequest userHabitAction = (MapStatRequest) ActionFactory.createAction(UrlPaths.analysisPaths[0]);
        if (TextUtils.isEmpty(userId)) {
            userHabitAction.setUid("0");
        } else {
            userHabitAction.setUid(userId);
        }
        userHabitAction.setStatLogType("mapClickDownloadShenbian");
        userHabitAction.addListener2(UploadConfig2.emptyCallback);
        ActionController.execute(userHabitAction);
    }

    /**
     * 发送统计Log : 点击打开
     */
    private void sendOpenStat() {
        // Same request as sendDownloadStat, differing only in the log type.
        MapStatRequest userHabitAction = (MapStatRequest) ActionFactory.createAction(UrlPaths.analysisPaths[0]);
        if (TextUtils.isEmpty(userId)) {
            userHabitAction.setUid("0");
        } else {
            userHabitAction.setUid(userId);
        }
        userHabitAction.setStatLogType("mapClickOpenShenbian");
        userHabitAction.addListener2(UploadConfig2.emptyCallback);
        ActionController.execute(userHabitAction);
    }

}
