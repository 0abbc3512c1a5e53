/*
 * Hosts the offline map page. A top bar with two radio buttons switches between a local-map
 * TabHost, which has download management and city list tabs, and a navigation resources TabHost.
 * onCreateView builds both tab controllers and passes this page to them, so the city list can
 * store a selected city id and switch tabs. The page observes DownloadTaskManager, and each update
 * refreshes only the controller of the current tab. It also keeps
 * DownloadTaskManager.cityListVisible in step with the visible tab and hides the keyboard of the
 * city search box when the view changes.
 */
package com.baidu.baidumaps.base.local;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.stats.ActionLogger;
import com.baidu.navi.download.ui.OfflineResTabController;
import com.baidu.navi.statistics.NaviStatistics;
import com.baidu.navi.util.Logger;
import com.baidu.platform.comapi.statistics.StatisticsManager;

import java.util.Observable;
import java.util.Observer;

/**
 * Fields are assigned in onCreateView, and update reads tabHost without a null check, so it
 * depends on that method having run.
 */
@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class LMMainPage extends BasePage implements Observer {

    private static final String TAG = "LMMainPage";

    /**
     * These indexes match the order in which initTabs adds the tabs, because onTabChanged and
     * update switch on getCurrentTab().
     */
    public static final int TAB_DOWNLOAD = 0;
    public static final int TAB_CITY_LIST = 1;

    /**
     * Boolean argument; when true, the page opens on the navigation radio button instead of the
     * local map one.
     */
    public static final String ARG_IS_NAV_KEY = "ARG_IS_NAV";

    private TabHost tabHost = null;
    private TabHost navTabHost = null;

    private RadioGroup titleRadioGroup = null;
    private LMDownloadViewController downloadController = null;
    private LMCityListViewController cityListController = null;

    private RadioButton localMapRadio;
    private RadioButton navigationRadio;

    private View rootView = null;

    /**
     * Stored by the city list when a row that already has download info is tapped, and read back
     * through getSelectedCityId.
     */
    private int selectedCityId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before initNavigationTabs, which reads this field rather than its parameter.
        rootView = inflater.inflate(R.layout.activity_localmap, container, false);

        initNavigationTabs(getActivity(), rootView);
        downloadController = new LMDownloadViewController(getActivity(), rootView, this);
        cityListController = new LMCityListViewController(getActivity(), rootView, this);
        initTopBar();
        initTabs();
        // Also registered in onResume and removed in onDestroy.
        DownloadTaskManager.getInstance().addObserver(this);
        Bundle arguments = getArguments();
        // Checking a radio button fires its OnCheckedChangeListener, which shows the matching
        // TabHost. This must come after initTabs, because that listener uses tabHost.
        if (arguments != null && arguments.getBoolean(ARG_IS_NAV_KEY)) {
            titleRadioGroup.check(R.id.title_btn_navigation);
        } else {
            titleRadioGroup.check(R.id.title_btn_local_map);
        }
        return rootView;
    }

    /**
     * Looks up the TabHost through the rootView field; the parameter is the same view when called
     * from onCreateView.
     */
    private void initNavigationTabs(Context context, View rootView) {
        navTabHost = (TabHost) this.rootView.findViewById(R.id.nav_tabhost);
        OfflineResTabController.getInstance().init(context, navTabHost);
    }

    private void initTopBar() {
        ImageView leftButton = (ImageView) rootView.findViewById(R.id.iv_topbar_left_back);
        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getTask().goBack();
            }
        });
        titleRadioGroup = (RadioGroup) rootView.findViewById(R.id.tv_topbar_middle_detail);

        localMapRadio = (RadioButton) rootView.findViewById(R.id.title_btn_local_map);
        localMapRadio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActionLogger.getInstance().send(getPageLogTag() + "." + "title_btn_local_map");

            }
        });
        // Showing the local map side resets it to the download tab and hides any keyboard the city
        // search box holds.
        localMapRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {

                if (isChecked) {
                    navTabHost.setVisibility(View.GONE);
                    tabHost.setVisibility(View.VISIBLE);
                    tabHost.setCurrentTab(0);
                    // 键盘隐藏逻辑
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (inputManager != null) {
                        inputManager.hideSoftInputFromWindow(cityListController.searchInput.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        });

        navigationRadio = (RadioButton) rootView.findViewById(R.id.title_btn_navigation);
        navigationRadio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActionLogger.getInstance().send(getPageLogTag() + "." + "title_btn_navigation");

            }
        });
        // Showing the navigation side records a behaviour event, hides the local map TabHost and
        // hides the search keyboard the same way.
        navigationRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {

                if (isChecked) {
                    NaviStatistics.recordBehaviour("offlineres_enter_page");
                    tabHost.setVisibility(View.GONE);
                    navTabHost.setVisibility(View.VISIBLE);
                    navTabHost.setCurrentTab(0);
                    // 键盘隐藏逻辑
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (inputManager != null) {
                        inputManager.hideSoftInputFromWindow(cityListController.searchInput.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                }
            }
        });
    }

    /**
     * setup() must run before addTab for a TabHost found by id. Each tab's content is a layout id
     * from its controller, and its tag is its index as text. Adding the first tab already makes it
     * current, so setCurrentTab(0) raises no change event. That is why the download-tab steps are
     * repeated by hand at the end.
     */
    private void initTabs() {

        tabHost = (TabHost) rootView.findViewById(R.id.tabhost);

        tabHost.setup();

        View view1 = View.inflate(getActivity(), R.layout.localmap_tab_view, null);
        TextView tab_view1 = (TextView) view1.findViewById(R.id.lm_tab_view);
        tab_view1.setText("下载管理");
        tabHost.addTab(tabHost.newTabSpec(String.valueOf(TAB_DOWNLOAD)).setIndicator(view1)
                .setContent(downloadController.getLayoutId()));

        View view2 = View.inflate(getActivity(), R.layout.localmap_tab_view, null);
        TextView tab_view2 = (TextView) view2.findViewById(R.id.lm_tab_view);
        tab_view2.setText("城市列表");
        tabHost.addTab(tabHost.newTabSpec(String.valueOf(TAB_CITY_LIST)).setIndicator(view2)
                .setContent(cityListController.getContainerId()));

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {

                // Switches on the current index rather than tabId; both hold the same value, since
                // tags are the indexes.
                int tabIndex = tabHost.getCurrentTab();
                switch (tabIndex) {
                    case TAB_DOWNLOAD:
                        Activity activity = getActivity();
                        if (activity != null) {
                            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            if (inputManager != null) {
                                inputManager.hideSoftInputFromWindow(cityListController.searchInput.getWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }
                        // cityListVisible tells DownloadTaskManager whether the city list is on
                        // screen: false on the download tab, true on the city tab.
                        DownloadTaskManager.getInstance().cityListVisible = false;
                        downloadController.refreshData(true);
                        ActionLogger.getInstance().send(getPageLogTag() + "." + "lm_layout_dl_downloading");
                        StatisticsManager.getInstance().sendStatAction(OfflineMapStats.STAT_IMPORT_TAB_CLICK);
                        break;
                    case TAB_CITY_LIST:
                        DownloadTaskManager.getInstance().cityListVisible = true;
                        // The city list is refreshed on each visit, in whatever mode it was left.
                        cityListController.refreshByMode();
                        ActionLogger.getInstance().send(getPageLogTag() + "." + "lm_layout_dl");
                        StatisticsManager.getInstance().sendStatAction(OfflineMapStats.STAT_ADD_CITY_TAB_CLICK);
                        break;
                }
            }
        });
        
        navTabHost.setVisibility(View.GONE);
        tabHost.setCurrentTab(0);
        DownloadTaskManager.getInstance().cityListVisible = false;
        downloadController.refreshData(true);
        StatisticsManager.getInstance().sendStatAction(OfflineMapStats.STAT_MANAGE_ENTER);
        
    }

    @Override
    public void onPause() {
        super.onPause();
        hideSoftKeyboard();
    }

    @Override
    public void onResume() {
        DownloadTaskManager.getInstance().addObserver(this);
        super.onResume();
    }

    /**
     * The observer is removed before the controllers are torn down, so no update reaches them
     * afterwards.
     */
    @Override
    public void onDestroy() {
        Logger.log(TAG, "onDestroy");
        DownloadTaskManager.getInstance().deleteObserver(this);
        downloadController.destroy();
        cityListController.release();
        super.onDestroy();
    }

    public int getSelectedCityId() {
        return selectedCityId;
    }

    public void setSelectedCityId(int selectionCityId) {
        this.selectedCityId = selectionCityId;
    }

    /**
     * Only the controller of the current tab refreshes; the hidden one catches up when
     * onTabChanged runs on selecting it. The data argument is not used.
     */
    @Override
    public void update(Observable observable, Object data) {
        int tabIndex = tabHost.getCurrentTab();
        switch (tabIndex) {
            case TAB_DOWNLOAD:
                downloadController.refreshData(false);
                break;
            case TAB_CITY_LIST:
                cityListController.refreshByMode();
                break;
        }
    }

    /**
     * 服务于选中城市列表项后跳转至下载管理tab
     */
    public void selectTab(int i) {
        // Indexes outside the two tabs are ignored. The tab changes only when the local map
        // TabHost is visible and not already on that tab, so onTabChanged fires once with the new
        // index.
        if (i < TAB_DOWNLOAD || i > TAB_CITY_LIST)
            return;
        if (tabHost != null && tabHost.getVisibility() == View.VISIBLE && tabHost.getCurrentTab() != i)
            tabHost.setCurrentTab(i);
    }

    // 隐藏软件盘方法
    private void hideSoftKeyboard() {
        // Uses the window token of the page's root view.
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        IBinder token = getView().getWindowToken();
        manager.hideSoftInputFromWindow(token, 0);
    }

    @Override
    public String getPageLogTag() {
        // Prefix of the ActionLogger event names; for example, the local map button sends
        // OffLMapPG.title_btn_local_map.
        return "OffLMapPG";
    }
}
