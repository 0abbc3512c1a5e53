/*
 * Runs the signed-in user's center page. Its header shows the login state and buttons for
 * footmark, score and messages. Below it is an expandable menu of five entries in three groups,
 * with a logout button as the list footer. Actions that need an account store their code in the
 * static pendingAction, start an asynchronous login, and are replayed by onResume once the account
 * reports logged in. The profile is fetched over HTTP: the callback parses it, posts to
 * addressHandler, and applyUserInfo fills the views and UserInfoStore. Address strings arrive
 * separately through UserAddressHandler. onPause detaches the callback, requester and observer,
 * and onResume attaches them again. Logout runs in an AsyncTask that calls onResume to redraw the
 * header.
 */
package com.baidu.baidumaps.ugc.usercenter.page;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.event.MenuItem2;
import com.baidu.baidumaps.common.widget.BaseCommonExpandableAdapter;
import com.baidu.baidumaps.common.widget.ErrorReportDialog;
import com.baidu.baidumaps.personalcenter.PersonalCenterManager;
import com.baidu.baidumaps.personalcenter.commonplace.ShortcutSettingPage;
import com.baidu.baidumaps.ugc.favourite.FavoritePage;
import com.baidu.baidumaps.ugc.usercenter.store.UserInfoStore;
import com.baidu.baidumaps.ugc.usercenter.custom.UserCenterButton;
import com.baidu.baidumaps.ugc.usercenter.custom.UserCenterImageView;
import com.baidu.baidumaps.ugc.usercenter.data.UserCenterSettings;
import com.baidu.baidumaps.ugc.usercenter.model.UserCenterResponse;
import com.baidu.baidumaps.ugc.usercenter.request.UserCenterRequester;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.common.util.AccountUtils;
import com.baidu.mapframework.location.LocationListener2;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.stats.ActionLogger;
import com.baidu.mapframework.util.http.HttpScheduler;
import com.baidu.mapframework.util.http.HttpTask;
import com.baidu.mapframework.util.http.HttpCallback;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.SdkBootstrap;
import com.baidu.platform.comapi.fav.FavPoiManager;
import com.baidu.platform.comapi.fav.FavoriteRouteManager;
import com.baidu.platform.comapi.statistics.StatisticsManager;
import com.baidu.platform.comapi.util.DeviceInfo;
import com.baidu.platform.comapi.util.NetworkUtils;
import com.baidu.sapi2.BDAccountManager;
import com.baidu.sapi2.ui.LoginActivity;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.HttpResponse;

/**
 * A page in the framework's page stack for the named task. It is also the child-click listener of
 * its menu list and an Observer registered with PersonalCenterManager while resumed.
 */
@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class UserCenterPage extends BasePage implements View.OnTouchListener,
        ExpandableListView.OnChildClickListener, Observer {
    /**
     * Codes stored in pendingAction and matched by the switch in onResume; -1 means nothing is
     * pending.
     */
    private static final int ACTION_FOOTMARK = 0;
    private static final int ACTION_MY_SCORE = 1;
    private static final int ACTION_ORDERS = 2;
    // Action to continue once the user has logged in
    private static int pendingAction = -1;
    private View rootView;
    private View headerView;
    private ExpandableListView expandableList;
    private BaseCommonExpandableAdapter adapter;
    private View footerView;
    private Button logoutButton;
    private ErrorReportDialog progressDialog;
    private AlertDialog logoutDialog;
    private AlertDialog loginDialog = null;
    private Button loginButton = null;
    private TextView checkFootmarkText = null;
    private TextView userNameText = null;
    private TextView userCompanyText = null;
    private ImageView headBackgroundView = null;
    private ScrollView scrollView = null;
    private UserCenterImageView userHeadIcon = null;
    private int requestCount;
    /**
     * Holds userInfoCallback from onPause until requestUserInfo moves it back, so a request made
     * after a pause still carries a callback.
     */
    private HttpCallback savedCallback;
    /**
     * Set from the stored nickname in onResume, or from the account name in refreshUserInfo.
     */
    private String currentUserName = null;
    /**
     * Created with the page, so the Runnables the HTTP callback posts here run on the thread that
     * built the page, not on the thread that delivers the result.
     */
    private Handler addressHandler = new Handler();
    /**
     * Handed to the requester in onViewCreated; it receives address strings and writes them to the
     * header and the store.
     */
    private UserAddressHandler userAddressHandler = new UserAddressHandler();
    /**
     * Keeps nickname, head picture URL and address between visits, so onResume can fill the header
     * before any response arrives.
     */
    private UserInfoStore userInfoStore = new UserInfoStore();
    /**
     * Assigned in onViewCreated. onPause and onResume call it without a null check, so they depend
     * on onViewCreated having run first.
     */
    private UserCenterRequester userInfoManager = null;
    /**
     * Written on the callback thread by parseResponse and read later by applyUserInfo on the
     * handler's thread.
     */
    private UserCenterResponse userInfo = null;
    private HttpCallback userInfoCallback = new HttpCallback() {
        @Override
        public void onHttpResult(HttpTask httpTask, int event, Object object) {
            // Only event value 1 leads to parsing; any other value just posts the network toast.
            if (event == 1) {
                HttpResponse response = (HttpResponse) object;
                try {
                    // Parsing stays on the delivering thread, and only the view update is posted,
                    // because applyUserInfo touches views.
                    userInfo = userInfoManager.parseResponse(response);
                    addressHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            applyUserInfo();
                        }
                    });
                } catch (Exception e) {
                    // A parse failure also dismisses the progress dialog. The non-1 branch below
                    // only shows the toast and leaves the dialog as it is.
                    addressHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDialogHelper.dismissDialog();
                            MessageToast.show(SdkBootstrap.getContext(),
                                    "网络未连接，请检查网络设置后重试");
                        }
                    });
                }
            } else {
                // 请求失败
                addressHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MessageToast.show(SdkBootstrap.getContext(),
                                "网络未连接，请检查网络设置后重试");
                    }
                });
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view itself.
        rootView = inflater.inflate(R.layout.page_user_center_new, container,
                false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The requester must exist before onResume and onPause use it. Its handler is set so that
        // location lookups report addresses to userAddressHandler.
        userInfoManager = UserCenterRequester.getInstance(getActivity());
        userInfoManager.setHandler(userAddressHandler);
        initViews();
    }

    /**
     * Binds the header, footer and menu list once per view. Header and footer are inflated with no
     * parent because the ExpandableListView takes them as header and footer views.
     */
    private void initViews() {
        final Context cachedContext = SdkBootstrap.getContext();

        TextView titleTextView = (TextView) rootView
                .findViewById(R.id.user_center_title);
        // Fake bold thickens the drawn glyphs without needing a bold font file.
        titleTextView.getPaint().setFakeBoldText(true);

        footerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.user_center_footer, null);
        logoutButton = (Button) footerView.findViewById(R.id.btn_logout);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmLogout();
            }
        });

        headerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.user_center_header, null);
        UserCenterButton mFootMarkButton = (UserCenterButton) headerView
                .findViewById(R.id.btn_user_center_footmark);
        mFootMarkButton.setIconResource(R.drawable.user_center_my_footmark);
        mFootMarkButton.setFunctionName(cachedContext
                .getString(R.string.my_travel));
        mFootMarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().sendStatAction(
                        "myc_foot_clk");
                openFootmark();
            }
        });
        UserCenterButton mMyScoreButton = (UserCenterButton) headerView
                .findViewById(R.id.btn_user_center_score);
        mMyScoreButton.setIconResource(R.drawable.user_center_my_score);
        mMyScoreButton.setFunctionName(cachedContext
                .getString(R.string.my_integration));
        mMyScoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().sendStatAction(
                        "myc_fen_clk");
                openMyScore();
            }
        });

        UserCenterButton mMessagCenterButton = (UserCenterButton) headerView
                .findViewById(R.id.btn_user_center_message);
        mMessagCenterButton
                .setIconResource(R.drawable.user_center_messger_center);
        mMessagCenterButton
                .setFunctionName(cachedContext.getString(R.string.message_center));
        // The hot point reflects the flag only at view creation; later changes to the flag are not
        // shown until the view is rebuilt.
        if (UserCenterSettings.getInstance().hasNewMessages()) {
            mMessagCenterButton.showNewHotPoint();
            mMessagCenterButton.showHotPoint();
        }
        mMessagCenterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().sendStatAction(
                        "myc_msg_clk");
                // openMessageCenter reads the new-messages flag to send msg_new_enter before this
                // line clears it. Swapping the two lines would mean that event is never sent.
                openMessageCenter();
                UserCenterSettings.getInstance().setNewMessages(false);
            }
        });

        loginButton = (Button) headerView.findViewById(R.id.user_center_login);
        checkFootmarkText = (TextView) headerView
                .findViewById(R.id.user_center_check_my_footmark);
        userNameText = (TextView) headerView.findViewById(R.id.user_info_name);
        userCompanyText = (TextView) headerView
                .findViewById(R.id.user_info_company);
        TextPaint textPaintUserName = userNameText.getPaint();
        textPaintUserName.setFakeBoldText(true);
        TextPaint textPaintUserAddress = userCompanyText.getPaint();
        textPaintUserAddress.setFakeBoldText(true);
        userHeadIcon = (UserCenterImageView) headerView
                .findViewById(R.id.user_info_user_head_icon);
        headBackgroundView = (ImageView) headerView
                .findViewById(R.id.user_info_user_head_background);
        expandableList = (ExpandableListView) rootView
                .findViewById(R.id.el_list);
        expandableList.setOnChildClickListener(this);
        // Returning true consumes group clicks, so the groups expanded below can never be
        // collapsed by the user.
        expandableList
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent,
                            View v, int groupPosition, long id) {
                        return true;
                    }
                });
        // Header and footer are added before setAdapter is called here; older platform ListViews
        // reject a header added after an adapter is set.
        expandableList.addHeaderView(headerView);
        expandableList.addFooterView(footerView);
        adapter = new BaseCommonExpandableAdapter(getActivity());
        loadMenuGroups();
        expandableList.setAdapter(adapter);
        // After loadMenuGroups the count is 3, holding 2, 2 and 1 children, and every group is
        // expanded.
        int groupCount = adapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            expandableList.expandGroup(i);
        }
        ImageView mCloseImageView = (ImageView) rootView
                .findViewById(R.id.user_center_close);
        mCloseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing pops this page through its task's back stack.
                getTask().goBack(null);
            }
        });
    }

    /**
     * Builds the three menu groups. The numbers 1 to 5 passed here are the same values
     * onChildClick switches on via getId(), so a new entry needs a matching case there.
     */
    private void loadMenuGroups() {
        ArrayList<MenuItem2> list = new ArrayList<MenuItem2>();
        list.add(new MenuItem2(R.string.my_collect, R.drawable.icon_favorite,
                1));
        list.add(new MenuItem2(R.string.my_set_home, R.drawable.set_home_icon,
                2));
        adapter.addGroup(list);

        ArrayList<MenuItem2> list1 = new ArrayList<MenuItem2>();
        list1.add(new MenuItem2(R.string.exchange,
                R.drawable.user_center_score_change, 3));
        list1.add(new MenuItem2(R.string.exchange_rule,
                R.drawable.user_center_score_exchange_rule, 4));
        adapter.addGroup(list1);

        ArrayList<MenuItem2> list2 = new ArrayList<MenuItem2>();
        list2.add(new MenuItem2(R.string.myorder, R.drawable.user_center_order,
                5));
        adapter.addGroup(list2);

        expandableList.setAdapter(adapter);
    }

    private static final String MY_INTEGRATION_URL = "https://portal.example/ugc/myintegration.html";
    private static final String MY_SCORE_TITLE = "我的积分";

    private static final String INTEGRATION_RULES_URL = "http://portal.example/ugc/integrationrules.html";
    private static final String INTEGRATION_RULES_TITLE = "积分兑换规则";

    private static final String GIFT_LIST_URL = "https://portal.example/ugc/giftlist.html";
    private static final String EXCHANGE_TITLE = "积分兑换";

    private static final String MSG_CENTER_URL = "https://portal.example/msgcenter/index.html";
    private static final String MSG_CENTER_TITLE = "消息中心";

    private static final String MY_ORDER_URL = "https://shop.example/mapcenter?z=2&pos=idx&type=userIcon&next=ucenter";
    private static final String MY_ORDER_TITLE = "我的订单";

    /**
     * Builds the query suffix for the score pages, starting with '?' because MY_INTEGRATION_URL
     * has no query yet. The result reads
     * "?from=mapclient&sysdevicesystem=android&cuid=<cuid>&sysproductname=map&sysproductversion=<ver>&sysdeviceversion=<os>&sysdevicename=<model>&sysbduss="
     * followed by the token.
     */
    private String buildCommonParams() {
        String params = "?from=mapclient&sysdevicesystem=android&cuid="
                + DeviceInfo.getInstance().getCuid()
                + "&sysproductname=map&sysproductversion="
                + DeviceInfo.getInstance().getSoftVersion()
                + "&sysdeviceversion="
                + DeviceInfo.getInstance().getOsVersion()
                + "&sysdevicename="
                + DeviceInfo.getInstance().getMbModel() + "&sysbduss=";
        // The cached token is appended only while logged in; otherwise the string ends with an
        // empty sysbduss= parameter.
        if (BDAccountManager.getInstance().isLogin()) {
            params += AccountUtils.cachedBduss;
        }
        return params;
    }

    /**
     * Opens the rules page without a login check and without the common parameters, after the
     * activity, context and network checks.
     */
    private void openScoreRules() {
        if (getActivity() == null) {
            return;
        }
        Context cahcedContext = SdkBootstrap.getContext();
        if (cahcedContext == null) {
            return;
        }
        // NetworkUtils.isSimReady is the connectivity gate used before each web page here; when it
        // fails, a toast is shown and nothing opens.
        if (!NetworkUtils.isSimReady(SdkBootstrap.getContext())) {
            MessageToast.show(SdkBootstrap.getContext(),
                    "网络未连接，检查网络后重试");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("webview_url", INTEGRATION_RULES_URL);
        bundle.putString("webview_title",
                INTEGRATION_RULES_TITLE);
        bundle.putString("webview_content_type",
                "com.baidu.BaiduMap.USER_CENTER_JFRULE_BUNDLE");
        TaskManagers.get().startPage(getActivity(),
                UserCenterWebViewPage.class.getName(), bundle);
    }

    /**
     * Opens the favorites page with the last located city, plus the current position when one is
     * available. Logging is sent before the detached check, so a click is counted even if no page
     * opens.
     */
    private void openFavorites() {
        ActionLogger.getInstance().send("PCenterPG.favoriteButton");
        StatisticsManager.getInstance().sendStatAction("myc_fav_clk");

        if (isActivityDetached()) {
            return;
        }
        Bundle bund = new Bundle();
        int cityId = AppPrefs.getInstance().getLastLocCityId();
        bund.putInt("CityId", cityId);
        // LocX and LocY are set only when a location is available. The int cast drops the
        // fraction, so a longitude of 116.9 is passed as 116.
        if (LocationManager2.getInstance().isLocationAvailable()) {
            bund.putInt(
                    "LocX",
                    (int) LocationManager2.getInstance()
                            .getLocation((LocationListener2.CoordType) null).longitude);
            bund.putInt(
                    "LocY",
                    (int) LocationManager2.getInstance()
                            .getLocation((LocationListener2.CoordType) null).latitude);
        }
        TaskManagers.get().startPage(getActivity(),
                FavoritePage.class.getName(), bund);
        StatisticsManager.getInstance().sendStatAction(
                "mainview_menu_favorite");
    }

    /**
     * Needs a login for the gift list. When logged out it starts login but sets no pendingAction,
     * so nothing opens automatically after login.
     */
    private void openExchange() {
        StatisticsManager.getInstance().sendStatAction(
                "ugc_redeem");
        if (getActivity() == null) {
            return;
        }
        Context cahcedContext = SdkBootstrap.getContext();
        if (cahcedContext == null) {
            return;
        }
        if (!NetworkUtils.isSimReady(SdkBootstrap.getContext())) {
            MessageToast.show(SdkBootstrap.getContext(),
                    "网络未连接，检查网络后重试");
            return;
        }
        if (!BDAccountManager.getInstance().isLogin()) {
            requestLogin();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("webview_url", GIFT_LIST_URL
                    + buildCommonParams());
            bundle.putString("webview_title",
                    EXCHANGE_TITLE);
            bundle.putString("webview_content_type",
                    "com.baidu.BaiduMap.USER_CENTER_JFEXCHANGE_BUNDLE");
            TaskManagers.get().startPage(getActivity(),
                    UserCenterWebViewPage.class.getName(), bundle);
        }
    }

    /**
     * Opens the score page with the common parameters, or records ACTION_MY_SCORE and starts login
     * when logged out.
     */
    private void openMyScore() {
        if (getActivity() == null) {
            return;
        }
        Context cahcedContext = SdkBootstrap.getContext();
        if (cahcedContext == null) {
            return;
        }
        if (!NetworkUtils.isSimReady(SdkBootstrap.getContext())) {
            MessageToast.show(SdkBootstrap.getContext(),
                    "网络未连接，检查网络后重试");
            return;
        }
        if (!BDAccountManager.getInstance().isLogin()) {
            // pendingAction is set before login starts so that onResume, running once the login
            // screen returns, can open the page.
            pendingAction = ACTION_MY_SCORE;
            requestLogin();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("webview_url", MY_INTEGRATION_URL
                    + buildCommonParams());
            bundle.putString("webview_title",
                    MY_SCORE_TITLE);
            bundle.putString("webview_content_type",
                    "com.baidu.BaiduMap.USER_CENTER_MYJF_BUNDLE");
            TaskManagers.get().startPage(getActivity(),
                    UserCenterWebViewPage.class.getName(), bundle);
        }
    }

    /**
     * Starts the footmark screen as a separate task through an Intent carrying an empty bundle,
     * rather than as a page inside this task.
     */
    private void openFootmark() {
        if (isActivityDetached()) {
            return;
        }
        if (!NetworkUtils.isSimReady(SdkBootstrap.getContext())) {
            MessageToast.show(SdkBootstrap.getContext(),
                    "网络未连接，检查网络后重试");
            return;
        }
        if (!BDAccountManager.getInstance().isLogin()) {
            pendingAction = ACTION_FOOTMARK;
            requestLogin();
        } else {
            StatisticsManager.getInstance().sendStatAction(
                    "my_center_enter_click");
            Intent intent = new Intent(getActivity(),
                    UserCenterFootmarkTask.class);
            Bundle bundle = new Bundle();
            intent.putExtra("com.baidu.BaiduMap.USER_CENTER_BUNDLE", bundle);
            TaskManagers.get().startIntent(getActivity(), intent);
        }

    }

    /**
     * Dismisses the error dialog and any open login or logout dialog so none stays attached to a
     * view that no longer exists.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        dismissDialogs();
    }

    /**
     * Opens the message center with no login or network check. The extra client-type string is
     * passed to the web view page for popups.
     */
    private void openMessageCenter() {
        if (isActivityDetached()) {
            return;
        }

        if (UserCenterSettings.getInstance().hasNewMessages()) {
            StatisticsManager.getInstance().sendStatAction(
                    "msg_new_enter");
        }
        StatisticsManager.getInstance().sendStatAction("msg_enter");
        Bundle bundle = new Bundle();
        bundle.putString("webview_url", MSG_CENTER_URL);
        bundle.putString("webview_title", MSG_CENTER_TITLE);
        bundle.putString("webview_content_type",
                "com.baidu.BaiduMap.USER_CENTER_MSG_CENTER_BUNDLE");
        // setting client type for popup
        bundle.putString("webview_client_type",
                "new_window_client_type");
        TaskManagers.get().startPage(getActivity(),
                UserCenterWebViewPage.class.getName(), bundle);
    }

    /**
     * Starts with '&' because MY_ORDER_URL already carries a query. When logged out it yields
     * "&from=baidumapclient&os=android&cuid=<cuid>&bduss=" with nothing after the last '='.
     */
    private String buildOrderParams() {
        String params = "&from=baidumapclient&os=android&cuid="
                + DeviceInfo.getInstance().getCuid() + "&" + "bduss=";

        if (BDAccountManager.getInstance().isLogin()) {
            params += AccountUtils.cachedBduss;
        }
        return params;
    }

    /**
     * Same gate as openMyScore, with ACTION_ORDERS recorded while logged out and the order
     * parameters appended when logged in.
     */
    private void openOrders() {
        if (getActivity() == null) {
            return;
        }
        Context cahcedContext = SdkBootstrap.getContext();
        if (cahcedContext == null) {
            return;
        }
        if (!NetworkUtils.isSimReady(SdkBootstrap.getContext())) {
            MessageToast.show(SdkBootstrap.getContext(),
                    "网络未连接，检查网络后重试");
            return;
        }
        if (!BDAccountManager.getInstance().isLogin()) {
            pendingAction = ACTION_ORDERS;
            requestLogin();
        } else {
            StatisticsManager.getInstance().sendStatAction(
                    "orders_enter");
            Bundle bundle = new Bundle();
            bundle.putString("webview_url", MY_ORDER_URL
                    + buildOrderParams());
            bundle.putString("webview_title",
                    MY_ORDER_TITLE);
            bundle.putString("webview_content_type",
                    "com.baidu.BaiduMap.USER_CENTER_ORDER_BUNDLE");
            TaskManagers.get().startPage(getActivity(),
                    UserCenterWebViewPage.class.getName(), bundle);
        }
    }

    /**
     * Starts the asynchronous token request, which may show LoginActivity. No result comes back to
     * this method; the page sees the new login state in onResume.
     */
    private void requestLogin() {
        if (getActivity() == null) {
            return;
        }
        Context cahcedContext = SdkBootstrap.getContext();
        if (cahcedContext == null) {
            return;
        }
        if (!NetworkUtils.isSimReady(SdkBootstrap.getContext())) {
            MessageToast.show(SdkBootstrap.getContext(),
                    "网络未连接，检查网络后重试");
            return;
        }
        AccountUtils.BdussCallback bdMapTokenCallBack = new AccountUtils.BdussCallback();
        BDAccountManager.getInstance().getAuthTokenAsync(bdMapTokenCallBack,
                getActivity(), LoginActivity.class);
    }

    /**
     * Detaching the callback means a response arriving while paused finds a null callback on this
     * field. register and addObserver in onResume undo the other two steps.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Keep the callback aside so no result is delivered while paused
        if (userInfoCallback != null) {
            savedCallback = userInfoCallback;
            userInfoCallback = null;
        }
        userInfoManager.unregister();
        PersonalCenterManager.getInstance().deleteObserver(this);
    }

    /**
     * Picks one of three header states from login and network, replays any pending action, then
     * toggles visibility. It is also called from LogoutTask to redraw after logout.
     */
    @Override
    public void onResume() {
        super.onResume();
        PersonalCenterManager.getInstance().addObserver(this);
        userInfoManager.register();
        if (BDAccountManager.getInstance().isLogin()) {
            // Logged in without network: shows the account name, an empty image URL and a
            // placeholder location text, and sends no requests.
            if (!NetworkUtils.isSimReady(SdkBootstrap.getContext())) {
                userNameText.setText(AccountUtils.getUserName());
                userHeadIcon.setImageUrl("");
                userCompanyText.setText("暂未定位你的位置...");
            } else {
                // When the stored nickname equals the account name, the cached profile is shown
                // and only the location is posted. Otherwise cached picture and address are shown
                // under the account name, and the profile is fetched again.
                currentUserName = userInfoStore.getNickName();
                if (AccountUtils.getUserName().equals(currentUserName)) {
                    userNameText.setText(currentUserName);
                    userHeadIcon.setImageUrl(userInfoStore.getHeadPic());
                    userCompanyText.setText(userInfoStore.getAddress());
                    userInfoManager.postCurrentLocation();
                } else {
                    userNameText.setText(AccountUtils.getUserName());
                    userHeadIcon.setImageUrl(userInfoStore.getHeadPic());
                    userCompanyText.setText(userInfoStore.getAddress());
                    refreshUserInfo();
                }
                // A pending action is replayed only in this logged-in, network-ready branch. It
                // repeats the same page launches as the open methods' logged-in paths.
                switch (pendingAction) {
                case ACTION_FOOTMARK:
                    StatisticsManager.getInstance().sendStatAction(
                            "my_center_enter_click");
                    Intent intent = new Intent(getActivity(),
                            UserCenterFootmarkTask.class);
                    Bundle bundle = new Bundle();
                    intent.putExtra("com.baidu.BaiduMap.USER_CENTER_BUNDLE",
                            bundle);
                    TaskManagers.get().startIntent(getActivity(), intent);
                    break;
                case ACTION_MY_SCORE:
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("webview_url",
                            MY_INTEGRATION_URL + buildCommonParams());
                    bundle1.putString("webview_title",
                            MY_SCORE_TITLE);
                    bundle1.putString("webview_content_type",
                            "com.baidu.BaiduMap.USER_CENTER_MYJF_BUNDLE");
                    TaskManagers.get().startPage(getActivity(),
                            UserCenterWebViewPage.class.getName(), bundle1);
                    break;
                case ACTION_ORDERS:
                    StatisticsManager.getInstance().sendStatAction(
                            "orders_enter");
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("webview_url", MY_ORDER_URL
                            + buildOrderParams());
                    bundle2.putString("webview_title",
                            MY_ORDER_TITLE);
                    bundle2.putString("webview_content_type",
                            "com.baidu.BaiduMap.USER_CENTER_ORDER_BUNDLE");
                    TaskManagers.get().startPage(getActivity(),
                            UserCenterWebViewPage.class.getName(), bundle2);
                    break;
                default:
                    break;
                }
            }

            // Logged-in layout: avatar, name, address and logout are shown; the login button and
            // footmark hint are hidden.
            userHeadIcon.setVisibility(View.VISIBLE);
            headBackgroundView.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
            userNameText.setVisibility(View.VISIBLE);
            userCompanyText.setVisibility(View.VISIBLE);
            checkFootmarkText.setVisibility(View.GONE);
            logoutButton.setVisibility(View.VISIBLE);
        } else {
            // Logged-out layout. The login listener is set again on every resume, replacing the
            // previous one.
            userHeadIcon.setVisibility(View.GONE);
            headBackgroundView.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    ActionLogger.getInstance().send("PCenterPG.loginButton");
                    StatisticsManager.getInstance().sendStatAction(
                            "myc_login_clk");
                    requestLogin();
                }
            });
            userNameText.setVisibility(View.GONE);
            userCompanyText.setVisibility(View.GONE);
            checkFootmarkText.setVisibility(View.VISIBLE);
            logoutButton.setVisibility(View.GONE);
        }
        // Cleared at the end of every resume, so a pending action runs at most once. It is dropped
        // if that resume took the no-network or logged-out branch.
        if (pendingAction != -1) {
            pendingAction = -1;
        }
    }

    /**
     * Applies the parsed profile only when userInfo, profile and themeMap are all non-null. The
     * progress dialog is dismissed either way.
     */
    private void applyUserInfo() {
        if ((userInfo != null) && (userInfo.profile != null)
                && (userInfo.themeMap != null)) {
            // An empty nickname blanks the name view and leaves the stored nickname unchanged. The
            // next onResume therefore still finds a mismatch and fetches again.
            if (!"".equals(userInfo.profile.nickname)) {
                String nickName = userInfo.profile.nickname;
                userInfoStore.setNickName(nickName);
                userNameText.setText(userInfo.profile.nickname);
            } else {
                userNameText.setText("");
            }
            // The avatar URL is shown and stored even when the nickname was empty.
            userHeadIcon.setImageUrl(userInfo.profile.avatarUrl);
            userInfoStore.setHeadPic(userInfo.profile.avatarUrl);
        }
        ProgressDialogHelper.dismissDialog();
    }

    /**
     * Posts the current location first, records the account name, and then requests the profile
     * only if the network check passes.
     */
    private void refreshUserInfo() {
        userInfoManager.postCurrentLocation();
        if (BDAccountManager.getInstance().isLogin()) {
            currentUserName = AccountUtils.getUserName();
        }
        String netType = NetworkUtils.getNetworkType(getActivity());
        // A network type string of "0" is handled as no connection: the dialog is dismissed and a
        // toast is shown.
        if (Integer.toString(0).equals(netType)) {
            ProgressDialogHelper.dismissDialog();
            MessageToast.show(SdkBootstrap.getContext(),
                    "网络未连接，请检查网络设置后重试");
        } else {
            requestUserInfo();
        }
    }

    /**
     * Repeats the network check, since it runs the HTTP task itself. It builds a new scheduler on
     * each call.
     */
    private void requestUserInfo() {
        String netType = NetworkUtils.getNetworkType(getActivity());
        if (Integer.toString(0).equals(netType)) {
            ProgressDialogHelper.dismissDialog();
            MessageToast.show(SdkBootstrap.getContext(),
                    "网络未连接，请检查网络设置后重试");
        } else {
            HttpScheduler scheduler = new HttpScheduler(
                    SdkBootstrap.getContext(), 10);
            // Puts the callback set aside by onPause back in place before the task captures it.
            if (savedCallback != null) {
                userInfoCallback = savedCallback;
            }
            scheduler.addTask(new HttpTask(userInfoManager
                    .buildPoiListRequest(0, 1, DeviceInfo.getInstance()
                            .getOsVersion(), AccountUtils.cachedBduss),
                    userInfoCallback));
        }
    }

    /**
     * Registered with PersonalCenterManager while shown; none of its results change this page.
     */
    @Override
    public void update(Observable observable, Object data) {
    }

    /**
     * Returns true, so any view this is set on consumes every touch event.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return true;
    }

    /**
     * Sets the left image of a single-line list item found by id inside the given layout.
     */
    private void setItemIcon(RelativeLayout parentLayout, int drawableID) {
        ImageView functionPicImageView = (ImageView) parentLayout
                .findViewById(R.id.iv_listitem_singleline_left_image);
        functionPicImageView.setImageResource(drawableID);
    }

    /**
     * Sets the text of a single-line list item found by id inside the given layout.
     */
    private void setItemText(RelativeLayout parentLayout, String functionName) {
        TextView functionNameTextView = (TextView) parentLayout
                .findViewById(R.id.tv_listitem_singleline_text);
        functionNameTextView.setText(functionName);
    }

    /**
     * Looks up the tapped MenuItem2 and dispatches on its id. Returning true marks every child
     * click as handled, including unknown ids.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
            int groupPosition, int childPosition, long id) {
        MenuItem2 item = adapter.getChildItem(groupPosition,
                childPosition);
        switch (item.getId()) {
        case 1:
            // 我的收藏
            openFavorites();
            break;
        case 2:
            // 快捷入口设置
            Bundle bundle = new Bundle();
            // The shortcut settings page opens with an empty bundle and no login or network check.
            TaskManagers.get().startPage(getActivity(),
                    ShortcutSettingPage.class.getName(), bundle);
            break;
        case 3:
            // 积分兑换
            openExchange();
            break;
        case 4:
            // 积分规则
            openScoreRules();
            break;
        case 5:
            // 我的订单
            openOrders();
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * Same name used as the prefix of the ActionLogger keys sent from this page.
     */
    @Override
    public String getPageName() {
        return "PCenterPG";
    }

    /**
     * Dismisses and clears both dialogs so a later show starts from a fresh instance.
     */
    public void dismissDialogs() {
        if (loginDialog != null) {
            loginDialog.dismiss();
            loginDialog = null;
        }
        if (logoutDialog != null) {
            logoutDialog.dismiss();
            logoutDialog = null;
        }
    }

    private boolean isActivityDetached() {
        return getActivity() == null;
    }

    /**
     * Asks for confirmation before logout. The positive button closes the dialog and runs
     * LogoutTask; the negative button has no listener and only closes it.
     */
    private void confirmLogout() {
        DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LogoutTask task = new LogoutTask();
                task.execute(0);
            }
        };

        // Returns early for a missing or finishing activity, because a dialog built on it could
        // not be shown.
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Any earlier dialog is dismissed first, so repeated taps leave only one dialog on screen.
        if (logoutDialog != null) {
            logoutDialog.dismiss();
            logoutDialog = null;
        }
        logoutDialog = new AlertDialog.Builder(activity).setTitle("提示")
                .setMessage(R.string.logout_tip).setPositiveButton("确认", okButtonListener)
                .setNegativeButton("取消", null).create();
        logoutDialog.show();
    }

    /**
     * Runs logout off the UI thread. Its Integer argument is ignored by doInBackground.
     */
    class LogoutTask
            extends
            AsyncTask<Integer, Void, Void> {
        @Override
        protected void onPreExecute() {
            // The progress dialog is shown on the UI thread before the background work starts, and
            // onPostExecute dismisses it.
            ProgressDialogHelper.showDialogWithCancel(getActivity(), null,
                    "正在注销，请稍候...", null);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Integer... params) {
            // Logs out, clears the cached token so later URL builders append nothing, and resets
            // favorite POI and route syncing.
            BDAccountManager.getInstance().logout();
            AccountUtils.cachedBduss = "";
            // 清除登录用户收藏夹数据
            FavPoiManager.getInstance().resetSync();
            FavoriteRouteManager.getInstance().resetSync();
            // Writes the login, just-logged-in and logout flags to preferences after the account
            // state is cleared.
            AppPrefs.getInstance().setLoginJust(0);
            AppPrefs.getInstance().setLogin(0);
            AppPrefs.getInstance().setLogout(1);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onResume is called only while the activity is alive. isLogin is now false, so it
            // takes the logged-out branch and redraws the header.
            FragmentActivity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                onResume();
            }
            ProgressDialogHelper.dismissDialog();
            final Context cachedContext = SdkBootstrap.getContext();

            // Sends the logout broadcast from the application context, so it is sent even when
            // this page's activity is gone.
            Intent intent = new Intent("com.baidu.BaiduMap.logout_ok");
            cachedContext.sendBroadcast(intent);
            MessageToast.show(cachedContext, "注销成功");
            super.onPostExecute(result);
        }
    }

    /**
     * Receives address strings in msg.obj from the requester and updates the address line and the
     * store.
     */
    private class UserAddressHandler
            extends
            Handler {
        @Override
        public void handleMessage(Message msg) {
            final String userAddress = (String) msg.obj;
            // The view is updated when it is blank, or when its text differs from the stored
            // address. When it shows exactly the stored address, it is left unchanged.
            if (null == userCompanyText.getText()
                    || userCompanyText.getText().equals("")) {
                userCompanyText.setText(userAddress);
            } else if (!userCompanyText.getText().equals(
                    userInfoStore.getAddress())) {
                userCompanyText.setText(userAddress);
            }
            // The store always takes the new address, so onResume shows it on the next visit.
            userInfoStore.setAddress(userAddress);
        }
    }
}
