/*
 * Shows the signed-in user's footmark comments in an expandable list, ten rows per request.
 * requestFirstPage resets pageIndex and sends page 0 through a new HttpScheduler.
 * firstPageCallback parses the response and posts UI work to mainHandler, where error code 3
 * starts an asynchronous auth-token fetch and anything else goes to showFootmarkPage. Scrolling to
 * the end calls loadMorePage, whose callback parses the next page, posts mergeMoreItems to append
 * it to firstPageData, and then posts the clearing of isLoadingMore. onResume requests the first
 * page again when the current user name differs from lastUserId.
 */
package com.baidu.baidumaps.ugc.usercenter.page;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.ugc.usercenter.adapter.FootmarkListAdapter;
import com.baidu.baidumaps.ugc.usercenter.model.UserCenterResponse;
import com.baidu.baidumaps.ugc.usercenter.request.UserCenterRequester;
import com.baidu.mapframework.app.fpstack.BaseTask;
import com.baidu.mapframework.common.util.AccountUtils;
import com.baidu.mapframework.util.http.HttpCallback;
import com.baidu.mapframework.util.http.HttpScheduler;
import com.baidu.mapframework.util.http.HttpTask;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.mapframework.widget.TitleBar;
import com.baidu.platform.comapi.statistics.StatisticsManager;
import com.baidu.platform.comapi.util.DeviceInfo;
import com.baidu.platform.comapi.util.NetworkUtils;
import com.baidu.sapi2.BDAccountManager;

import java.util.ArrayList;

import org.apache.http.HttpResponse;

public class UserCenterFootmarkTask extends BaseTask implements AbsListView.OnScrollListener, TitleBar.TitleBarListener {

    public static final String encodedData = "VEODZ1blZMUDhVOGk3enVhZjdvZE9ua2JhcGpPelcyRExXbERFZEF6OVF3NXhSQVFBQUFBJCQAAAAAAAAAAArtKj9MwewLdWlpYW5ndGVzdAAAAAAAAAAAAAAAAAAAAAAAAAAAAACAYIArMAAAALCG5XgAAAAA6p5DAAAAAAAxMC4yMzcuNFB1r1BQda9QRG";
    /**
     * Static, so it is shared by every instance; expandAllGroups does anything only while it is
     * true.
     */
    private static boolean expandGroups = true;
    /**
     * Static; disableGroupClick installs its listener only while it is false.
     */
    private static boolean clickLocked = false;

    /**
     * Flat list position of the lowest visible row, taken from onScroll.
     */
    private int lastVisibleItem;

    private Context activityContext = null;
    private FootmarkListAdapter footmarkAdapter = null;
    private ExpandableListView footmarkList = null;
    private ProgressBar loadingBar = null;
    private TextView loadingText = null;
    /**
     * Holds the first page; mergeMoreItems appends each later page's comments to it, so it also
     * holds everything loaded since.
     */
    private UserCenterResponse firstPageData = null;
    /**
     * One parsed follow-up page, waiting on the main thread to be merged; it is set back to null
     * after merging.
     */
    private UserCenterResponse morePageData = null;
    private UserCenterRequester requestFactory = null;
    private Handler mainHandler = new Handler();
    private RelativeLayout emptyView = null;
    private LinearLayout listLayout = null;

    private HttpCallback firstPageCallback = new HttpCallback() {
        @Override
        public void onHttpResult(HttpTask task, int resultCode, Object httpData) {
            // Only resultCode 1 is parsed. Any other code, or an exception while parsing,
            // dismisses the dialog and shows the network toast.
            if (resultCode == 1) {
                HttpResponse response = (HttpResponse) httpData;
                try {
                    firstPageData = requestFactory.parseResponse(response);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 错误码 3 时重新获取授权令牌
                            if (firstPageData.errorCode == 3) {
                                ProgressDialogHelper.dismissDialog();
                                // Without a network only a toast is shown; this callback sends no
                                // new first-page request on either branch.
                                if(!NetworkUtils.isSimReady(getApplicationContext())) {
                                    MessageToast.show(UserCenterFootmarkTask.this, "网络未连接，检查网络后重试");
                                } else {
                                    AccountUtils.BdussCallback bdMapTokenCallBack = new AccountUtils.BdussCallback();
                                    BDAccountManager.getInstance().getAuthTokenAsync(bdMapTokenCallBack, UserCenterFootmarkTask.this);
                                }
                            } else {
                                showFootmarkPage();
                            }
                        }
                    });
                } catch (Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDialogHelper.dismissDialog();
                            MessageToast.show(activityContext, "网络未连接，请检查网络设置后重试");
                        }
                    });
                }
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogHelper.dismissDialog();
                        MessageToast.show(activityContext, "网络未连接，请检查网络设置后重试");
                    }
                });
            }
        }
    };

    private HttpCallback morePageCallback = new HttpCallback() {
        @Override
        public void onHttpResult(HttpTask task, int resultCode, Object httpData) {
            try {
                // A failed result is turned into an exception, so network and parse failures share
                // the catch below.
                if (resultCode != 1) {
                    throw new NetworkErrorException("UserCenterActivity httpMoreCallBack NetWork Error");
                }

                HttpResponse response = (HttpResponse) httpData;
                morePageData = requestFactory.parseResponse(response);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mergeMoreItems();
                    }
                });
            } catch (Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Undoes the post-increment in loadMorePage, so the next scroll asks for
                        // the same page again.
                        pageIndex--;
                        MessageToast.show(activityContext, "网络未连接，请检查网络设置后重试");
                    }
                });
            } finally {
                // Posted Runnables run in order on mainHandler's queue, so the merge or rollback
                // runs before the flag is cleared.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        isLoadingMore = false;
                        // 4 is View.INVISIBLE, so the footer views are hidden but keep their
                        // space.
                        setLoadingVisible(4);
                    }
                });
            }
        }
    };

    /**
     * User name recorded at the last first-page request, set only while logged in.
     */
    private String lastUserId = null;
    private int pageIndex = 0;
    private int totalCount = 0;
    private boolean isLoadingMore = false;

    /**
     * The Intent must carry the USER_CENTER_BUNDLE extra with a non-null bundle; otherwise the
     * task goes back before any views are built. The bundle's contents are not read.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        Intent intent = getIntent();
        if (intent == null) {
            goBack();
            return;
        }

        if (!intent.hasExtra("com.baidu.BaiduMap.USER_CENTER_BUNDLE")) {
            goBack();
            return;
        }

        Bundle bundle = intent.getBundleExtra("com.baidu.BaiduMap.USER_CENTER_BUNDLE");
        if (bundle == null) {
            goBack();
            return;
        } else {
            requestFactory = UserCenterRequester.getInstance(activityContext);
            initViews();
            requestFirstPage(10);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // String.equals(null) is false, so while lastUserId is null (nobody was logged in) every
        // resume requests the first page again. Right after onCreate with a logged-in user the
        // names match and no second request is sent.
        if (!AccountUtils.getUserName().equals(lastUserId)) {
            requestFirstPage(10);
        }
    }

    // 合并加载更多的足迹数据
    private void mergeMoreItems() {
        // A missing or empty page is ignored and leaves morePageData as it is.
        if (morePageData == null || morePageData.comments == null || morePageData.comments.getComments().size() <= 0) {
            return;
        }

        this.firstPageData.comments.addAllComments(this.morePageData.comments);
        this.morePageData = null;
        footmarkAdapter.notifyDataSetChanged();
        // Groups added by the merge are expanded like the rest.
        expandAllGroups();
    }

    private void showFootmarkPage() {
        // A response without profile or pageInfo shows only the empty view, and totalCount keeps
        // its previous value.
        if (firstPageData == null || firstPageData.profile == null || firstPageData.pageInfo == null) {
            // 返回的数据格式有问题
            footmarkList.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // Drives the scroll check that decides whether more pages exist.
            totalCount = firstPageData.pageInfo.total;

            if (firstPageData.comments == null || firstPageData.comments.getComments().size() <= 0) {
                // 没有足迹
                listLayout.setVisibility(View.GONE);
                footmarkList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                footmarkAdapter.setGroups(firstPageData.comments.getComments());
                listLayout.setVisibility(View.VISIBLE);
                footmarkList.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
            footmarkAdapter.notifyDataSetChanged();
            expandAllGroups();
        }

        // The progress dialog is closed on every path through this method.
        ProgressDialogHelper.dismissDialog();
    }

    private void disableGroupClick() {
        if (clickLocked == false) {
            footmarkList.setClickable(false);
            footmarkList.setFocusable(false);
            footmarkList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true;
                }
            });
        }
    }

    // 展开所有组
    private void expandAllGroups() {
        if (expandGroups) {
            int count = footmarkAdapter.getGroupCount();
            for (int i = 0; i < count; i++) {
                footmarkList.expandGroup(i);
            }
        }
    }

    private void requestFirstPage(int rowCount) {
        // Restarts paging, so requestPage sends page 0 and leaves pageIndex at 1.
        pageIndex = 0;
        ProgressDialogHelper.showMessageDialog(this, null, "正在搜索您所需的信息...");

        if (BDAccountManager.getInstance().isLogin()) {
            lastUserId = AccountUtils.getUserName();
        }

        // A network type equal to the string "0" is treated as no connection; the dialog just
        // shown is closed again.
        if (Integer.toString(0).equals(NetworkUtils.getNetworkType(activityContext))) {
            ProgressDialogHelper.dismissDialog();
            MessageToast.show(activityContext, "网络未连接，请检查网络设置后重试");
        } else {
            requestPage(rowCount);
        }
    }

    private void requestPage(int rowCount) {
        if (Integer.toString(0).equals(NetworkUtils.getNetworkType(activityContext))) {
            ProgressDialogHelper.dismissDialog();
            MessageToast.show(activityContext, "网络未连接，请检查网络设置后重试");
        } else {
            HttpScheduler factory = new HttpScheduler(getApplicationContext(), 10);
            // The page index is post-incremented here; firstPageCallback handles the reply, so its
            // result replaces the displayed data.
            HttpTask httpRequest = new HttpTask(requestFactory.buildPoiListRequest(pageIndex++, rowCount, DeviceInfo.getInstance().getOsVersion(), AccountUtils.cachedBduss), firstPageCallback);
            factory.addTask(httpRequest);
        }
    }

    private void loadMorePage(int rowCount) {
        if (Integer.toString(0).equals(NetworkUtils.getNetworkType(activityContext))) {
            ProgressDialogHelper.dismissDialog();
            MessageToast.show(activityContext, "网络未连接，请检查网络设置后重试");
        } else {
            // Only one follow-up request runs at a time; morePageCallback clears the flag after
            // success or failure.
            if (isLoadingMore == false) {
                isLoadingMore = true;
                // 0 is View.VISIBLE, which shows the footer's loading bar and text.
                setLoadingVisible(0);

                HttpScheduler factory = new HttpScheduler(getApplicationContext(), 10);
                // Uses morePageCallback, so the page is merged into firstPageData rather than
                // replacing it.
                HttpTask httpRequest = new HttpTask(requestFactory.buildPoiListRequest(pageIndex++, rowCount, DeviceInfo.getInstance().getOsVersion(), AccountUtils.cachedBduss), morePageCallback);
                factory.addTask(httpRequest);
            }
        }
    }

    private void initViews() {
        setContentView(R.layout.user_center_footmark_main);
        initTitleBar();

        LinearLayout userCenterMainFooter = (LinearLayout) View.inflate(this, R.layout.user_center_main_footer, null);
        loadingBar = (ProgressBar) userCenterMainFooter.findViewById(R.id.user_info_bottom_progressbar);
        loadingText = (TextView) userCenterMainFooter.findViewById(R.id.user_info_bottom_tv);

        footmarkList = (ExpandableListView) findViewById(R.id.user_footmark_list);
        // The adapter starts empty; showFootmarkPage supplies the groups later.
        footmarkAdapter = new FootmarkListAdapter(activityContext, new ArrayList<>());

        emptyView = (RelativeLayout) findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);
        listLayout = (LinearLayout) findViewById(R.id.user_footmark_list_layout);

        disableGroupClick();
        // The footer is added before setAdapter, as ListView requires on older platform versions.
        footmarkList.addFooterView(userCenterMainFooter);
        footmarkList.setAdapter(footmarkAdapter);
        footmarkList.setSelected(false);
        footmarkList.setOnScrollListener(this);
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle("我的足迹");
        mTitleBar.setTitleBarListener(this);
        mTitleBar.setRightVisible(false);
    }

    @Override
    public void onLeftClick(View v) {
        StatisticsManager.getInstance().sendStatAction("ugc_back_click");
        goBack();
    }

    @Override
    public void onRightClick(View v) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Compares a flat row position with the number of groups. Paging stops once requested rows
        // cover totalCount: with 25 in total, pages 0 to 2 are fetched, then 3 * 10 = 30 is not
        // below 25.
        if (lastVisibleItem >= footmarkAdapter.getGroupCount() && (pageIndex * 10) < totalCount) {
            loadMorePage(10);
        }
    }

    /**
     * 设置加载文本的可见性
     */
    private void setLoadingVisible(int visiable) {
        // GONE and any other value leave both views unchanged; callers here pass only 0 and 4.
        switch (visiable) {
            case View.VISIBLE:
                loadingBar.setVisibility(View.VISIBLE);
                loadingText.setVisibility(View.VISIBLE);
                break;
            case View.INVISIBLE:
                loadingBar.setVisibility(View.INVISIBLE);
                loadingText.setVisibility(View.INVISIBLE);
                break;
        }
    }
}
