/*
 * Shows the detail page for one car or walking route result. The page has a list of route steps
 * under a summary header, with buttons for navigation, taxi, favorites, sharing, the map and the
 * return trip. When the view is created, the page restores a RouteResultController3 from its
 * arguments and registers itself as that controller's observer. It then posts refreshTask, so
 * initViews builds and wires the header and list before refreshViews fills them from the
 * controller. Later the controller calls update with a result type, and handleResultType refreshes
 * the views, shares the route or shows a message. Throughout, result type 8 is handled as the car
 * route and 9 as the walking route, and this choice picks the segment, the list filler, the taxi
 * data and the statistics keys.
 */
package com.baidu.baidumaps.route.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.MapsActivity;
import com.baidu.baidumaps.common.OnSeparatedListItemClickListener;
import com.baidu.baidumaps.common.SeparatedListAdapter;
import com.baidu.baidumaps.route.adapter.RouteSpecialAdapter;
import com.baidu.baidumaps.route.adapter.TakeTaxiBtnAdapter;
import com.baidu.baidumaps.route.manager.RouteStateManager;
import com.baidu.baidumaps.route.result.RouteResultController3;
import com.baidu.baidumaps.route.util.RouteResultUtils;
import com.baidu.components.platform.manager.ComponentManager;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.HistoryRecord;
import com.baidu.mapframework.app.fpstack.PageCategory;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.customize.config.FeatureConfig;
import com.baidu.mapframework.common.util.ShareHelper;
import com.baidu.mapframework.stats.ActionLogger;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.navi.control.NaviMapManager;
import com.baidu.platform.comapi.fav.FavoriteRouteManager;
import com.baidu.platform.comapi.parser.RouteResult;
import com.baidu.platform.comapi.parser.RouteSummary;
import com.baidu.platform.comapi.statistics.StatisticsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * 搜索结果详情页
 *
 */
@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class RouteResultPage extends BasePage implements View.OnClickListener, Observer {
    private Context context = null;
    /**
     * Read by the page and by RouteFakeNavAdapter's click handlers. It is set in initRouteModel
     * before any view is built, so the refresh and click paths assume it is non-null.
     */
    RouteResultController3 routeModel = null;

    private View rootView = null;
    
    private TextView titleText = null;

    // top bar
    private LinearLayout overviewLayout = null;
    private TextView timeText;
    private TextView distanceText;
    private TextView taxiText;
    
    private LinearLayout controllerPanel;

    private RelativeLayout titleBar;
    private TextView detailTitleText;
    private ImageView backButton;
    private TextView mapButton;
    private View navigationButton = null;
    private ListView resultListView = null;
    private TextView favoriteButton = null;
    private LinearLayout clickablePanel;
    private View navTabLayout;

    /**
     * Header inflated by addHeaderView. initDetailViews and initBottomPanel look up their views
     * inside it and skip all work while it is null.
     */
    View topBarView;
    private View footerView;
    /**
     * Step rows for the current route. The list is created once, then cleared and refilled by each
     * loadRouteList, so the list adapter and openSegmentMap always see this same object.
     */
    private ArrayList<HashMap<String, Object>> routeItems = null;
    /**
     * One instance lives for the whole page and is added as the "fake_navigation" section on every
     * loadRouteList, so its simulate-navigation flag carries over between refreshes.
     */
    private RouteFakeNavAdapter fakeNavAdapter = new RouteFakeNavAdapter();
    /**
     * Posted to rootView's queue, so it runs after onViewCreated returns. It builds the views,
     * fills them from the restored controller, then dismisses the dialog that onViewCreated
     * showed. onDestroyView removes it if it is still pending.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            initViews();
            refreshViews();
            ProgressDialogHelper.dismissDialog();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.route_result_details, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        // The dialog stays up until refreshTask runs or an update of any type other than 7
        // arrives.
        ProgressDialogHelper.showMessageDialog(getActivity(), null, "正在搜索您所要的信息");
        initRouteModel();
        // Restore before posting refreshTask, because initBottomPanel and refreshViews read the
        // result type and route segments from the restored model.
        routeModel.restoreState(getArguments());
        rootView.post(refreshTask);
    }

    private void initRouteModel() {
        routeModel = new RouteResultController3();
        // From here on, results arrive through update.
        routeModel.registerObserver(this);
    }

    /**
     * Order matters. initListView must run before addHeaderView, which inflates into
     * resultListView. addHeaderView must run before initDetailViews and initBottomPanel, which
     * look up their views in topBarView.
     */
    private void initViews() {
        initTopBar();
        initListView();
        addHeaderView();
        initDetailViews();
        initBottomPanel();
        initNavTab();
        initFavoriteButton();
        initShareButton();
        initEmpty();
    }

    private void initTopBar() {
        titleBar = (RelativeLayout) rootView.findViewById(R.id.rl_title);
        // Both top-bar buttons leave the page. The map button goes back in the task carrying the
        // route state, and the back button calls goBack.
        mapButton = (TextView) titleBar.findViewById(R.id.tv_topbar_right_map);
        mapButton.setText("地图");
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMap();
            }
        });
        detailTitleText = (TextView) titleBar.findViewById(R.id.tv_topbar_middle_detail);
        detailTitleText.setText("详情");
        backButton = (ImageView) titleBar.findViewById(R.id.iv_topbar_left_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    private void initEmpty() {

    }

    private void initNavTab() {
        navTabLayout = rootView.findViewById(R.id.LinearLayout_nav_tab);
    }

    /**
     * The summary views live in the list header, not in rootView. The title and overview rows both
     * lead to goToMap through this page's onClick.
     */
    private void initDetailViews() {
        if (topBarView != null) {
            titleText = (TextView) topBarView.findViewById(R.id.textview_navresult_title);
            titleText.setOnClickListener(this);
            overviewLayout = (LinearLayout) topBarView.findViewById(R.id.rl_overview);
            overviewLayout.setOnClickListener(this);
            timeText = (TextView) topBarView.findViewById(R.id.rl_ItemTime);
            distanceText = (TextView) topBarView.findViewById(R.id.rl_ItemDistance);
            taxiText = (TextView) topBarView.findViewById(R.id.rl_ItemTaxi);
        }
    }

    private void initBottomPanel() {
        if (topBarView != null) {
            // Like the title and overview rows, a click on this panel goes to goToMap via the
            // page's onClick.
            clickablePanel = (LinearLayout)topBarView.findViewById(R.id.rl_clickable_panel);
            clickablePanel.setOnClickListener(this);
            
            navigationButton = topBarView.findViewById(R.id.to_navigation);
            navigationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionLogger.getInstance().send(getStatisticsTag() + "." + "driveNavBt");
                    NaviMapManager.getInstance().startNaviChecked(context, true, "route_search");
                    StatisticsManager.getInstance().sendStatAction("car_list_nav");
                }
            });

            View mSegmentButton = topBarView.findViewById(R.id.to_browse);
            mSegmentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSegmentMap(0);
                }
            });

            View toTaxiButton = topBarView.findViewById(R.id.to_taxi);
            // getRouteDistance returns 0 for a type other than 8 or 9, or when the segment is
            // missing, and 0 passes the 100000 limit.
            int distance =  getRouteDistance();
            // Example: with taxi pages available, a car distance of 80000 shows the taxi button
            // and gives navigation weight 5. A distance of 120000 hides the taxi button and widens
            // navigation to weight 7.5 to fill the space.
            if (ComponentManager.getInstance().isCategoryAvailable(PageCategory.TAXI) && distance <= 100000) {
                toTaxiButton.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 5f);
                params.setMargins(0, 0, 0, 0);
                navigationButton.setLayoutParams(params);
            } else {
                toTaxiButton.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 7.5f);
                params.setMargins(0, 0, 0, 0);
                navigationButton.setLayoutParams(params);
            }
            toTaxiButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The taxi page gets only the result type.
                    RouteResultUtils.launchTaxiPage(routeModel.getResultType());
                }
            });

            controllerPanel = (LinearLayout)topBarView.findViewById(R.id.route_result_detail_controller_panel);
        }
    }

    /**
     * segmentIndex is a position within the "route" section; the browse button passes 0. The
     * segment map page receives the route through RouteStateManager, so the three setters run
     * before startPage. The bundle carries only routePlan, which is left out for types other than
     * 8 and 9.
     */
    private void openSegmentMap(int segmentIndex) {
        // Wraps routeItems as the only group of segment rows.
        ArrayList<ArrayList<HashMap<String, Object>>> listItem = new ArrayList<>();
        listItem.add(routeItems);

        Bundle paramBundle = new Bundle();
        if (routeModel.getResultType() == 8) {
            paramBundle.putInt("routePlan", 8);
        } else if (routeModel.getResultType() == 9) {
            paramBundle.putInt("routePlan", 9);
        }
        ArrayList<HashMap<String, Object>> mGroupListItems = routeModel.getRouteItems();
        RouteStateManager.getInstance().setTitleListItems(mGroupListItems);
        RouteStateManager.getInstance().setSegmentInfoListItems(listItem);
        RouteStateManager.getInstance().setSegmentIndex(segmentIndex);
        TaskManagers.get().startPage(getActivity(), "com.baidu.baidumaps.route.page.RouteResultDetailSegmentMapPage", paramBundle);
    }

    /**
     * Uses the car segment for type 8 and the foot segment for type 9. Any other type, or a null
     * segment, yields 0.
     */
    private int getRouteDistance() {
        int distance = 0;
        if (routeModel.getResultType() == 8) {
            if (routeModel.getCarRouteSegment() != null) {
                distance = routeModel.getCarRouteSegment().distance;
            }
        } else if (routeModel.getResultType() == 9) {
            if (routeModel.getFootRouteSegment() != null) {
                distance = routeModel.getFootRouteSegment().distance;
            }
        }
        return distance;
    }

    private void initListView() {
        resultListView = (ListView) rootView.findViewById(R.id.listview_navresult_route);
        // Only rows in the "route" section react. positionInSection is the step index within
        // routeItems and is passed on to openSegmentMap, so fake-navigation and taxi rows do
        // nothing here.
        resultListView.setOnItemClickListener(new OnSeparatedListItemClickListener() {
            @Override
            public void onSeparatedListItemClick(
                    AdapterView<?> parent, View view, int positionInAll,
                    String section, int positionInSection, long id) {
                if ("route".equals(section)) {
                    onRouteItemClick(parent, view, positionInAll, section, positionInSection, id);
                }
            }

            private void onRouteItemClick(
                    AdapterView<?> parent, View view, int positionInAll,
                    String section, int positionInSection, long id) {
                openSegmentMap(positionInSection);
            }
        });
    }

    private void addHeaderView() {
        // Removes the previous header before adding a fresh one, so repeated calls keep a single
        // header. topBarView is replaced, so the detail and panel views must be looked up again
        // afterwards.
        if (topBarView != null && resultListView.getHeaderViewsCount() > 0) {
            resultListView.removeHeaderView(topBarView);
        }
        topBarView = LayoutInflater.from(getActivity()).inflate(
                R.layout.common_route_result_top_bar, resultListView, false);
        resultListView.addHeaderView(topBarView);
    }

    private void initFavoriteButton() {
        favoriteButton = (TextView) rootView.findViewById(R.id.btn_navresult_favorite);
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null sync key means the route is not saved, so the click saves it. Otherwise
                // the click deletes the route by that key and resets the icon on success. The
                // statistics event is sent either way: the car key for type 8, the foot key for
                // every other type.
                String favKey = routeModel.getSyncRouteKey();
                if (favKey == null) {
                    addFavorite((TextView) v);
                } else {
                    if (FavoriteRouteManager.getInstance().deleteRoute(favKey)) {
                        MessageToast.showMessage(context, "删除成功");
                        ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favorite_normal, 0, 0, 0);
                    } else {
                        MessageToast.showMessage(context, "删除失败");
                    }
                }

                if(routeModel.getResultType() == 8) {
                    StatisticsManager.getInstance().sendStatAction("car_result_favorite_click");
                } else {
                    StatisticsManager.getInstance().sendStatAction("foot_detail_favorite_click");
                }
            }
        });
    }

    private void initShareButton() {
        TextView mShareButton = (TextView) rootView.findViewById(R.id.btn_navresult_share);
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success, the "preparing to share" dialog stays up until handleResultType
                // dismisses it, which it does for each reported result.
                boolean ret = routeModel.sendNavigationRequest();

                if (ret) {
                    ProgressDialogHelper.showMessageDialog(getActivity(), null, "正在准备分享，请稍候...");
                } else {
                    MessageToast.showMessage(context, "分享失败");
                }

                if(routeModel.getResultType() == 8) {
                    StatisticsManager.getInstance().sendStatAction("car_result_share_click");
                } else {
                    StatisticsManager.getInstance().sendStatAction("foot_detail_share_click");
                }
            }
        });
    }

    /**
     * Needs the views set by initViews. Called from refreshTask and again on each car or foot
     * update from the controller.
     */
    private void refreshViews() {
        updateTitleInfo();
        updateNavBar();
        loadRouteList();
        updateFakeNav();
        updateFavoriteIcon();
    }

    private void updateTitleInfo() {
        // The duration and distance views are hidden when their text is empty. The taxi fare shows
        // only when the controller says it should.
        String title = RouteResultUtils.getRouteTitle(routeModel.getResultType(), routeModel.getRouteMode());
        titleText.setText(title);
        if (routeModel.getRouteDurationText().equalsIgnoreCase("")) {
            timeText.setVisibility(View.GONE);
        } else {
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(routeModel.getRouteDurationText());
        }

        if (routeModel.getRouteDistanceText().equalsIgnoreCase("")) {
            distanceText.setVisibility(View.GONE);
        } else {
            distanceText.setVisibility(View.VISIBLE);
            distanceText.setText(routeModel.getRouteDistanceText());
        }

        if (routeModel.shouldShowTaxiFare()) {
            taxiText.setVisibility(View.VISIBLE);
            taxiText.setText(routeModel.getTaxiFareText());
        } else {
            taxiText.setVisibility(View.GONE);
        }
    }

    private void updateFakeNav() {
        // The simulated-navigation row is shown only for type 8 with navigation enabled in
        // FeatureConfig. The flag takes effect when the adapter next builds its row.
        if (routeModel.getResultType() == 8) {
            if (FeatureConfig.isBaiduNaviEnabled(context)) {
                fakeNavAdapter.setSimulateNavVisible(true);
            } else {
                fakeNavAdapter.setSimulateNavVisible(false);
            }
        } else {
            fakeNavAdapter.setSimulateNavVisible(false);
        }
    }

    private void updateNavBar() {
        // The controller panel shows for the car result only. Inside it, the navigation button
        // also needs FeatureConfig to allow navigation.
        if (routeModel.getResultType() == 8) {
            if (FeatureConfig.isBaiduNaviEnabled(context)) {
                navigationButton.setVisibility(View.VISIBLE);
            } else {
                navigationButton.setVisibility(View.GONE);
            }
            controllerPanel.setVisibility(View.VISIBLE);
        } else {
            controllerPanel.setVisibility(View.GONE);
            navigationButton.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the whole adapter on each call: a fresh footer, refilled routeItems, then the
     * sections "route" and "fake_navigation", plus "take_taxi" when a numeric fare is found.
     */
    private void loadRouteList() {
        addFooterSpace();
        // Reuse keeps the same list object. Types other than 8 and 9 leave it empty, so the
        // "route" section has no rows.
        if (routeItems == null) {
            routeItems = new ArrayList<HashMap<String, Object>>();
        } else {
            routeItems.clear();
        }

        switch (routeModel.getResultType()) {
            case 8:
                routeModel.fillRouteItems(routeItems);
                break;
            case 9:
                routeModel.fillRouteItemsDetail(routeItems);
                break;
            default:
                break;
        }

        // Binds each row map's "ItemImage" and "ItemTitle" keys to the matching views in
        // navresult_list_items.
        ListAdapter specialAdapter = new RouteSpecialAdapter(context, routeItems, R.layout.navresult_list_items, new String[]{"ItemImage", "ItemTitle"},
                new int[]{R.id.ItemImage, R.id.ItemTitle});

        SeparatedListAdapter mListAdapter = new SeparatedListAdapter();
        mListAdapter.addSection("route", specialAdapter);
        mListAdapter.addSection("fake_navigation", fakeNavAdapter);

        // The fare text is the desc of the first taxi detail, taken from transitResult for type 8
        // and from walkResult otherwise. Any null or empty step along the way leaves it "".
        String totalPrice = "";
        if(routeModel.getResultType() == 8){
            RouteResult carRoutePlan = routeModel.getRouteManager().transitResult;
            if(carRoutePlan != null) {
                RouteResult.TaxiInfo taxiInfo = carRoutePlan.getTaxi();
                if(taxiInfo != null && taxiInfo.getDetails() != null && taxiInfo.getDetails().size()>0) {
                    ArrayList<RouteResult.TaxiInfo.TaxiDetail> taxiDetails = taxiInfo.getDetails();
                    if (taxiDetails != null && !taxiDetails.isEmpty()) {
                        RouteResult.TaxiInfo.TaxiDetail taxiDetail = taxiDetails.get(0);
                        if(taxiDetail != null){
                            totalPrice = taxiDetail.desc;
                        }
                    }
                }
            }
        } else {
            RouteSummary footRoutePlan = routeModel.getRouteManager().walkResult;
            if(footRoutePlan != null) {
                RouteSummary.TaxiSummary taxiInfo = footRoutePlan.getTaxi();
                if(taxiInfo != null && taxiInfo.getDetails() != null && taxiInfo.getDetails().size()>0) {
                    ArrayList<RouteSummary.TaxiSummary.TaxiSegment> taxiDetails = taxiInfo.getDetails();
                    if (taxiDetails != null && !taxiDetails.isEmpty()) {
                        RouteSummary.TaxiSummary.TaxiSegment taxiDetail = taxiDetails.get(0);
                        if(taxiDetail != null){
                            totalPrice = taxiDetail.desc;
                        }
                    }
                }
            }
        }
        // The fare must be all digits to be parsed. "35" adds a taxi section with 35, while "35.5"
        // or "" adds none. The same taxi availability check and 100000 limit as the taxi button
        // apply.
        if(!TextUtils.isEmpty(totalPrice)&& TextUtils.isDigitsOnly(totalPrice)){
            int distance =  getRouteDistance();
            if (ComponentManager.getInstance().isCategoryAvailable(PageCategory.TAXI) && distance <= 100000) {
                TakeTaxiBtnAdapter takeTaxiBtnAdapter = new TakeTaxiBtnAdapter(Integer.parseInt(totalPrice), routeModel.getResultType(), getActivity());
                mListAdapter.addSection("take_taxi", takeTaxiBtnAdapter);
            }
        }
        resultListView.setAdapter(mListAdapter);
        // A saved step index in 0..routeItems.size()-1 is selected once, then reset to -1 so later
        // refreshes start at the top. Example: index 3 with 10 items selects position 3; index 10
        // falls back to 0.
        int ssi = routeModel.getStepIndex();
        if (ssi >= 0 && ssi < routeItems.size()) {
            resultListView.setSelection(ssi);
            routeModel.setStepIndex(-1);
        } else {
            resultListView.setSelection(0);
        }
    }

    private void updateFavoriteIcon() {
        // The icon mirrors the saved state: a null sync key shows the normal icon, any key shows
        // the selected icon.
        String favKey = routeModel.getSyncRouteKey();
        if (favKey == null) {
            favoriteButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favorite_normal, 0, 0, 0);
        } else {
            favoriteButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favorite_select, 0, 0, 0);
        }
    }

    private void addFavorite(TextView textView) {
        // Each of the four result codes shows its own toast, and only 1 switches the icon to
        // selected. Any other code shows nothing.
        int flag = routeModel.saveRoute();
        if (flag == 1) {
            MessageToast.showMessage(context, "已添加到收藏夹");
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favorite_select, 0, 0, 0);
        } else if (flag == 0) {
            MessageToast.showMessage(context, "添加失败");
        } else if (flag == -1) {
            MessageToast.showMessage(context, "同名或名称为空");
        } else if (flag == -2) {
            MessageToast.showMessage(context, "本地收藏夹已满");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null) {
            // Drops refreshTask if it has not run yet, so it cannot build views into a destroyed
            // layout.
            rootView.removeCallbacks(refreshTask);
        }
    }

    @Override
    public void onPause() {
        // The controller is unregistered while the page is paused and registered again in
        // onResume. The null checks cover calls made before onViewCreated creates the model.
        if (routeModel != null) {
            routeModel.unregister();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (routeModel != null) {
            routeModel.register();
        }
        super.onResume();
    }

    @Override
    public String getStatisticsTag() {
        return "RouteDPG";
    }

    private void searchAgain() {
        // On success, the progress dialog waits for the next update from the controller. The new
        // route then arrives as type 8 or 9 and refreshes the list.
        boolean ret = routeModel.calculateRoute();
        if (ret) {
            ProgressDialogHelper.showMessageDialog(getActivity(), null, "正在搜索您所需的信息...");
        } else {
            MessageToast.showMessage(context, "搜索失败");
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // data must be an Integer result type. Only updates coming from RouteResultController3 are
        // handled.
        Integer resultType = (Integer) data;
        if (observable instanceof RouteResultController3) {
            handleResultType(resultType);
        }
    }

    /**
     * Type 7 keeps the dialog open until retryRoute shares the route and dismisses it. -1 only
     * dismisses. 8 and 9 refresh the views. Any other type resets the search sort type to -1 and
     * toasts the controller's description.
     */
    private void handleResultType(int resultType) {
        if (resultType != 7) {
            ProgressDialogHelper.dismissDialog();
        }
        if (resultType != -1) {
            switch (resultType) {
                case 7:
                    retryRoute();
                    break;
                case 8:
                    onCarRouteUpdate();
                    break;
                case 9:
                    onFootRouteUpdate();
                    break;
                default:
                    // Example: a sortType of 2 becomes -1, while a sortType already at -1 is left
                    // as is.
                    int mLastValidCarStrategy = -1;
                    if (mLastValidCarStrategy != routeModel.getSearchParam().sortType) {
                        routeModel.getSearchParam().sortType = mLastValidCarStrategy;
                    }
                    showToast(routeModel.getRouteDescription());
                    break;
            }
        }
    }

    private void onCarRouteUpdate() {
        refreshViews();
    }

    private void onFootRouteUpdate() {
        refreshViews();
    }

    private void retryRoute() {
        routeModel.shareRoute(getActivity());
        ProgressDialogHelper.dismissDialog();
    }

    private void showToast(String errorNo) {
        MessageToast.showMessage(context, errorNo);
    }

    @Override
    public boolean onBackPressed() {
        if (routeModel != null) {
            // Hands the controller's state bundle to setBackwardArguments before the default back
            // handling runs.
            Bundle backArgs = routeModel.buildStateBundle();
            setBackwardArguments(backArgs);
        }
        return super.onBackPressed();
    }

    private void goToMap() {
        // Uses the same state bundle as back navigation and passes it to getTask().goBack, after
        // sending a map-view statistic keyed by result type.
        Bundle bundle = routeModel.buildStateBundle();
        if (routeModel.getResultType() == 8) {
            StatisticsManager.getInstance().sendStatAction("car_result_mapview_click");
        } else {
            StatisticsManager.getInstance().sendStatAction("foot_detail_mapview_click");
        }
        getTask().goBack(bundle);
    }

    private void addHistoryRecord() {
        HistoryRecord record = new HistoryRecord(MapsActivity.class.getName(), RouteResultPage.class.getName());
        TaskManagers.get().pushRecord(record);
    }

    @Override
    public void onClick(View v) {
        goToMap();
    }

    private void addFooterSpace() {
        // Uses the same replace-then-add pattern as addHeaderView, so each loadRouteList leaves
        // exactly one footer.
        if (footerView != null && resultListView.getFooterViewsCount() > 0) {
            resultListView.removeFooterView(footerView);
        }
        footerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.route_navresult_list_footer_space, resultListView, false);
        resultListView.addFooterView(footerView);
    }

    private void removeFooterSpace() {
        if (resultListView.getFooterViewsCount() > 0) {
            resultListView.removeFooterView(footerView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handleShareResult(requestCode, resultCode, data);
    }

    public void handleShareResult(int requestCode, int resultCode, Intent data) {
        // Prefers the controller's ShareHelper. When the controller has none, a new helper on the
        // application context receives the result.
        ShareHelper shareTool = routeModel.getShareHelper();
        if (shareTool == null) {
            shareTool = new ShareHelper(context.getApplicationContext(), 1);
        }

        shareTool.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Always one row, holding the return-trip and simulated-navigation buttons. The two child
     * views are cached in fields when the row is first inflated, a reused convertView keeps them,
     * and each getView reapplies both visibility flags.
     */
    class RouteFakeNavAdapter extends BaseAdapter {
        private boolean showSimulateNav = true;
        private boolean hideBackway = true;
        private View simulateNavView, backwayView;
        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public void setSimulateNavVisible(boolean visible) {
            showSimulateNav = visible;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.route_fake_nav, parent, false);
                backwayView = view.findViewById(R.id.fl_route_backway);
                backwayView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Swaps the start and end of the current search, stores the swapped
                        // parameters in RouteStateManager, then runs a new search whose result
                        // comes back through update.
                        routeModel.getSearchParam().swapNodes();
                        RouteStateManager.getInstance().setRouteParam(routeModel.getSearchParam());
                        searchAgain();
                        if (routeModel.getResultType() == 8) {
                            StatisticsManager.getInstance().sendStatAction("car_result_backway_click");
                        } else {
                            StatisticsManager.getInstance().sendStatAction("foot_detail_backway_click");
                        }
                    }
                });
                simulateNavView = view.findViewById(R.id.fl_route_fake_nav);
                simulateNavView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts navigation with false, where the header's navigation button
                        // passes true.
                        NaviMapManager.getInstance().startNaviChecked(context, false, "route_search");
                        StatisticsManager.getInstance().sendStatAction("car_result_navsimulate_click");
                    }
                });
            } else {
                view = convertView;
            }
            simulateNavView.setVisibility(showSimulateNav ? View.VISIBLE : View.GONE);
            // The return-trip button is shown while hideBackway is true, which is its starting
            // value.
            backwayView.setVisibility(hideBackway ? View.VISIBLE : View.GONE);
            return view;
        }
    }
}
