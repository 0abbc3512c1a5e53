/*
 * Shows a city's recommendation list, fed by a FeatureRecommendLoader that fetches pages and calls
 * back onDataLoaded or onDataError. onCreateView inflates the root, and onViewCreated then builds
 * the title bar, list, footer, adapter and loader that onStart relies on. onStart either reuses
 * the loader's held result or reads the city name from the arguments and starts a request under a
 * loading dialog. onResume and scrolling to the footer call loadMore for further pages.
 * exitRequested decides whether onDestroy drops the loader.
 */
package com.baidu.baidumaps.tour;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.tour.adapter.FeatureRecommandListAdapter;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.mapframework.widget.TitleBar;

@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class FeatureRecommendPage extends BasePage implements AbsListView.OnScrollListener, PageDataLoader.DataLoadListener, TitleBar.TitleBarListener {
    private FeatureRecommandListAdapter adapter;
    public Bundle arguments;
    private View rootView = null;
    private ListView listView = null;
    private ProgressBar progressBar = null;
    private TextView tipText = null;
    private LinearLayout footerView = null;
    private TitleBar titleBar = null;
    private Button rightButton;
    /**
     * Index of the last visible row. The footer counts as a row, so this reaches
     * adapter.getCount() once the footer is on screen.
     */
    private int lastVisibleItem;
    String cityName = "";
    /**
     * Set only when the user leaves by back or the left title button; while it is false, onDestroy
     * keeps the loader.
     */
    Boolean exitRequested = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.user_center_map_main, container, false);
        exitRequested = false;
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // 先尝试初始化后台加载的成果
        if (presenter.reset() != null) {
            if (adapter.getCount() == 0) {
                adapter.addItems(presenter.reset().getItems());
                adapter.notifyDataSetChanged();
            }
        } else {
            // 无法获取后台加载成果，则自己加载之
            if (getPageArguments() != null) {
                arguments = getPageArguments();
            }
            // arguments keeps its earlier value when getPageArguments returns null, and getString
            // returns null if "CityName" is absent.
            if (arguments != null) {
                cityName = arguments.getString("CityName");
            }
            presenter.prepareRequest();
            showLoading(false);
        }
        titleBar.setTitle(cityName + "特色推荐");
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
        // loadMore runs on every resume, including the first one right after onStart has prepared
        // its request.
        presenter.loadMore();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
        // Only an explicit exit drops the loader; otherwise the field keeps it, so initPresenter
        // can reuse it when the page comes back.
        if(exitRequested){
            presenter = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initListView();
        initPresenter();
    }

    void initListView() {
        initTitleBar();
        // The footer is inflated without a parent and added before setAdapter, which older Android
        // versions require for footer views; its progress bar and tip start hidden.
        footerView = (LinearLayout) View.inflate(getActivity(), R.layout.user_center_main_footer, null);
        progressBar = (ProgressBar) footerView.findViewById(R.id.user_info_bottom_progressbar);
        tipText = (TextView) footerView.findViewById(R.id.user_info_bottom_tv);
        listView = (ListView) rootView.findViewById(R.id.theme_map_list);
        listView.setOnScrollListener(this);
        listView.setSelected(false);
        setFooterVisibility(View.GONE);
        adapter = new FeatureRecommandListAdapter(getActivity());
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    protected void initTitleBar() {
        titleBar = (TitleBar) rootView.findViewById(R.id.title_bar);
        rightButton = (Button) titleBar.findViewById(R.id.title_btn_right);
        // The right button is cleared and hidden, which leaves the left button, handled by
        // onLeftClick, as the only active one.
        rightButton.setText(null);
        titleBar.setTitleBarListener(this);
        titleBar.setRightVisible(false);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // For example, first 12 with 9 visible gives 20; with 20 data rows the footer sits at
        // position 20, so the check in onScrollStateChanged passes.
        lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滚动到底部且还有未加载的数据时加载下一页
        if (lastVisibleItem >= adapter.getCount()) {
            // responseCount * pageSize is the number of rows requested so far. For example, 2 * 10 =
            // 20 < 35 loads another page.
            if (presenter.responseCount * presenter.pageSize < presenter.reset().totalCount) {
                presenter.loadMore();
            }
        }
    }

    @Override
    public void onLeftClick(View v) {
        // goBack runs first, and then the flag is set so that a later onDestroy releases the
        // loader.
        getTask().goBack();
        exitRequested = true;
    }

    @Override
    public void onRightClick(View v) {

    }

    @Override
    public boolean onBackPressed() {
        exitRequested = true;
        return false;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // This is the page's own Bundle, so the id and title written here stay in it and are
            // passed to RecommendDetailPage. When it is null, the detail page starts without a
            // bundle.
            Bundle arguments = FeatureRecommendPage.this.arguments;
            if (arguments != null) {
                arguments.putString("com.baidu.BaiduMap.TOUR_CATEGORY_RID_BUNDLE", adapter.getItemAt(position).recommendId);
                arguments.putString("com.baidu.BaiduMap.TOUR_CATEGORY_TITLE_BUNDLE", adapter.getItemAt(position).title);

            }
            TaskManagers.get().startPage(getActivity(), RecommendDetailPage.class.getName(), arguments);
        }
    };

    /**
     * Only the footer's progress bar and tip text change, and the footer view itself stays in the
     * list; values other than the three View constants are ignored.
     */
    protected void setFooterVisibility(int visiable) {
        switch (visiable) {
            case View.VISIBLE:
                progressBar.setVisibility(View.VISIBLE);
                tipText.setVisibility(View.VISIBLE);
                break;
            case View.INVISIBLE:
                progressBar.setVisibility(View.INVISIBLE);
                tipText.setVisibility(View.INVISIBLE);
                break;
            case View.GONE:
                progressBar.setVisibility(View.GONE);
                tipText.setVisibility(View.GONE);
                break;
        }

    }

    private FeatureRecommendLoader presenter;

    private void initPresenter() {
        // When isNavigateBack is false the visit is fresh and any held loader is discarded; when
        // navigating back, a loader kept by onDestroy is reused together with its loaded result.
        if (!isNavigateBack()) {
            presenter = null;
        }
        if (presenter == null) {
            presenter = new FeatureRecommendLoader(this);
            presenter.onStart();
            presenter.setDataListener(this);
        }
    }

    @Override
    public void onDataLoaded() {
        // Each load passes the result's item list to adapter.addItems and then closes the dialog
        // opened by showLoading.
        if (presenter.reset() != null) {
            adapter.addItems(presenter.reset().getItems());
            adapter.notifyDataSetChanged();
        }
        ProgressDialogHelper.dismissDialog();
    }

    @Override
    public void onDataError(final int errorType) {
        ProgressDialogHelper.dismissDialog();
        // Skips the toast and going back if the activity is already finishing.
        if (!getActivity().isFinishing()) {
            Toast.makeText(getActivity(), R.string.load_err, Toast.LENGTH_SHORT).show();
            getTask().goBack();
        }
    }

    private void showLoading(boolean switchFragment) {
        // 显示加载提示
        String tip = "正在搜索您所需的信息...";
        // The dialog stays up until onDataLoaded or onDataError dismisses it.
        ProgressDialogHelper.showMessageDialog(getActivity(), null, tip);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
