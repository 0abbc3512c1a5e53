/*
 * Shows one route result on a map page, with a bottom summary bar, a top switch bar and an overlay
 * for picking a car routing strategy. All route data, search parameters and searches go through a
 * RouteSearchController that onCreate creates. onViewCreated restores the controller from the
 * arguments unless the page was reached by going back, looks up and binds the views, then calls
 * refreshRouteView to draw the overview and fill the bar for the current result type. Events
 * posted on EventBus (RouteBundleHolder signals, location-marker taps, touches) change the page
 * only between onCreateView and onDestroyView, while it is registered; the controller's own
 * listener is active only between onResume and onPause.
 */
package com.baidu.baidumaps.route.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.MapsActivity;
import com.baidu.baidumaps.common.mapview.DefaultMapLayout;
import com.baidu.baidumaps.mylocation.model.LocationBarHideEvent;
import com.baidu.baidumaps.mylocation.model.MyLocationMarker;
import com.baidu.baidumaps.mylocation.page.MyLocationBar;
import com.baidu.baidumaps.personalcenter.commonplace.ShortcutHelper;
import com.baidu.baidumaps.route.RouteBundleHolder;
import com.baidu.baidumaps.route.manager.RouteStateManager;
import com.baidu.baidumaps.route.result.RouteSearchController;
import com.baidu.baidumaps.route.util.RouteResultUtils;
import com.baidu.baidumaps.route.widget.SwitchRouteTopbar;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.HistoryRecord;
import com.baidu.mapframework.app.fpstack.PageCategory;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.overlay.item.PixelPoint;
import com.baidu.mapframework.common.overlay.item.VisibilityFlag;
import com.baidu.mapframework.common.util.ColorUtil;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.mapframework.stats.ActionLogger;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.navi.control.NaviMapManager;
import com.baidu.platform.comapi.parser.RouteResult;
import com.baidu.platform.comapi.parser.RouteSummary;
import com.baidu.platform.comapi.statistics.StatisticsManager;
import com.baidu.components.platform.manager.ComponentManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Binds the page to the task named by the host activity's class name, the same name
 * pushHistoryRecord records.
 */
@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class RouteResultDetailMapPage extends BasePage implements View.OnClickListener {
  public static final String TAG = "RouteResultDetailMapPage";

  /**
   * 顶部切换控件
   */
  private SwitchRouteTopbar topBar;
  /**
   * 底部控件
   */
  private View bottomView;
  /**
   * The bottom summary bar; most bottom widgets are found inside it, and it is hidden while the
   * location bar is shown.
   */
  private RelativeLayout normalBar;

  /**
   * 5 * 1000 gives 5000 milliseconds, five seconds.
   */
  private static final int SEARCH_DELAY_MS = 5 * 1000;
  private View routeResultButton;
  private View taxiButton;
  private View browseButton;
  private View navigationButton;

  /**
   * Set to the hosting activity in onCreate; listeners and toasts use it, and onResume casts it
   * back to Activity.
   */
  private Context context = null;
  /**
   * 路线控制对象
   */
  private RouteSearchController routeController = null;

  // 路线切换
  private RelativeLayout carRouteSwitch = null;

  /**
   * Entries of the car strategy overlay; updateRadioSelection marks one as selected, and their
   * clicks set strategy values 0, -1, 1 and 2.
   */
  private TextView timelessButton;
  private TextView avoidJamButton;
  private TextView shortButton;
  private TextView lessHighwayButton;

  /**
   * True only when the car plan's transferCount is exactly 1; updateTitleAndPrice sets it, and
   * updateNavVisibility reads it afterwards to show or hide the avoid-jam entry.
   */
  private boolean isCarRouteFlag = false;
  /**
   * Loaded in initCarRouteSwitch; played when the strategy overlay is shown or hidden.
   */
  private Animation fadeInAnim;
  private Animation fadeOutAnim;

  private View routeSearchSpare1 = null;
  private View routeSearchSpare2 = null;
  private View routeSearchSpare3 = null;

  /**
   * 重新搜索按钮
   */
  private ImageButton routeSearchButton = null;

  /**
   * 地图控件
   */
  private DefaultMapLayout mapLayout = null;

  /**
   * Created on the first resume with a live activity and reused on later resumes.
   */
  private ShortcutHelper commonPlaceHelper = null;

  /**
   * Clicks on this panel go to this page's onClick, which opens the route result page.
   */
  private LinearLayout clickablePanel;
  /**
   * Visible for car results (type 8) and gone for type 9; toggled in refreshRouteView.
   */
  private LinearLayout controllerPanel;
  TextView titleView;
  private TextView timeView;

  private TextView distanceView;

  /**
   * Shows a taxi price only when the plan carries a first taxi detail and the first leg's distance
   * is at most 100000.
   */
  private TextView taxiPriceView;
  LayoutInflater layoutInflater;
  /**
   * 地图上我的位置点的点击框
   */
  private MyLocationBar myLocationBar = null;
  /**
   * layout布局
   */
  private View rootView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The controller must exist before any view callback runs, since they all read from it.
    context = getActivity();
    initRouteController();

    // Closes any progress dialog shown through ProgressDialogHelper, such as the one searchRoute
    // opens.
    ProgressDialogHelper.dismissDialog();
  }

  private void initRouteController() {
    routeController = new RouteSearchController();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    // Inflated without attaching; the page framework adds the returned view to the container.
    rootView = inflater.inflate(R.layout.route_result_detail_map, container, false);
    layoutInflater = inflater;
    myLocationBar = (MyLocationBar) rootView.findViewById(R.id.mylocationbar);
    // Registered here and unregistered in onDestroyView, so events only reach the page while its
    // views exist.
    EventBus.getDefault().register(this);
    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    MyLocationBar.clearSharedInfo();

    Bundle bundle = getArguments();
    // When the page is reached by going back, the controller keeps its current state, which
    // onResult may have updated, and the map keeps its camera because no overview is requested.
    if (!isNavigateBack()) {
      routeController.restoreState(bundle);
    }

    // Must run before refreshRouteView, which reads the views found here.
    initMapViews();

    refreshRouteView(!isNavigateBack());
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // The map layout is replaced with a new instance, so the search button inside it has to be
    // found, bound and updated again.
    rebuildMapLayout();

    routeSearchButton = (ImageButton) mapLayout.findViewById(R.id.map_route_search);
    routeSearchButton.setOnClickListener(createMapSearchClickListener());
    updateMapSearchVisibility();
  }

  // The arguments the page above went back with (the detail list's or step map's state) are
  // restored into the controller this view is built on.
  @Override
  public void onResult(Bundle result) {
    onNewArguments(result);
  }

  @Override
  public void onNewArguments(Bundle args) {
    // A null bundle falls back to the page's stored arguments before the controller is restored.
    if (args == null) {
      args = getPageArguments();
    }

    routeController.restoreState(args);
  }

  /**
   * Only acts on type 8 results; for other types the avoid-jam entry keeps whatever visibility it
   * had.
   */
  private void updateNavVisibility() {
    if (8 == routeController.getResultType()) {
      if (isCarRouteFlag) {
        avoidJamButton.setVisibility(View.VISIBLE);
      } else {
        avoidJamButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Swaps the map layout for a fresh DefaultMapLayout at the same child index, so its stacking
   * among its siblings is kept, and re-adds the layout rules that place it between the top bar and
   * the bottom bar. Does nothing while mapLayout is null.
   */
  private void rebuildMapLayout() {
    if (null != mapLayout) {
      RelativeLayout parent = (RelativeLayout) mapLayout.getParent();
      int mapindex = parent.indexOfChild(mapLayout);
      parent.removeView(mapLayout);

      mapLayout = new DefaultMapLayout(getActivity());
      mapLayout.attachActivity(getActivity());
      RelativeLayout.LayoutParams params =
          new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
              RelativeLayout.LayoutParams.MATCH_PARENT);
      params.addRule(RelativeLayout.ABOVE, R.id.route_result_detail_map_bottom);
      params.addRule(RelativeLayout.BELOW, R.id.route_detail_segment_map_top);

      parent.addView(mapLayout, mapindex, params);
      mapLayout.setLayerVisible(true);
    }
  }

  /**
   * The order matters: the overlay is synced first, then updateTitleAndPrice sets isCarRouteFlag,
   * which updateNavVisibility then reads. Type 8 passes 0 and type 9 passes 2 as the second
   * overview argument; other types draw no overview. isNeedOverview is passed through unchanged.
   */
  private void refreshRouteView(boolean isNeedOverview) {
    syncCarRouteSwitch();

    updateTitleAndPrice();
    updateNavVisibility();

    if (8 == routeController.getResultType()) {
      routeController.showRouteOverview(mapLayout, 0, isNeedOverview);
      controllerPanel.setVisibility(View.VISIBLE);
      if (routeController.getResultType() == 8) {
        routeController.syncSearchParam(routeController.getSearchParam());
      }
      topBar.setRoutePlan(8);
    } else if (9 == routeController.getResultType()) {
      routeController.showRouteOverview(mapLayout, 2, isNeedOverview);
      controllerPanel.setVisibility(View.GONE);
      topBar.setRoutePlan(9);
    }

    updateMapSearchVisibility();
  }

  /**
   * 刷新详情方案信息
   */
  private void refreshCarRoute() {
    if (8 == routeController.getResultType()) {
      routeController.showRouteOverview(mapLayout, 0, false);
      routeController.syncSearchParam(routeController.getSearchParam());
    }
  }

  /**
   * findBottomBarViews has to run before bindBottomBarClicks, which needs normalBar, and
   * bindMapSearchButton runs after rebuildMapLayout so it finds the button in the new layout.
   */
  private void initMapViews() {
    mapLayout = (DefaultMapLayout) rootView.findViewById(R.id.map_layout);
    mapLayout.setNormalMode();
    mapLayout.setLayerVisible(true);
    rebuildMapLayout();
    findBottomBarViews();
    initCarRouteSwitch();
    bindBottomBarClicks();
    bindMapSearchButton();
  }

  /**
   * Opens the strategy overlay once after a route search: isFromRouteSearch is cleared right
   * after, so later refreshes do not reopen it. It opens only when a first car route exists and
   * the overlay is gone. In any other case a visible overlay is hidden, including type 8 with the
   * flag already false.
   */
  private void syncCarRouteSwitch() {
    if (8 == routeController.getResultType()
        && routeController.isFromRouteSearch) {
      if (null != routeController.getFirstCarRoute() && View.GONE == carRouteSwitch.getVisibility()) {
        int strategy = routeController.getCarStrategy();
        carRouteSwitch.setVisibility(View.VISIBLE);
        carRouteSwitch.startAnimation(fadeInAnim);
        updateRadioSelection(strategy);
      }

      routeController.isFromRouteSearch = false;
    } else if (carRouteSwitch.getVisibility() == View.VISIBLE) {
      hideCarRouteSwitch();
    }
  }

  private void findBottomBarViews() {
    bottomView = rootView.findViewById(R.id.route_result_detail_map_bottom);
    normalBar = (RelativeLayout) bottomView.findViewById(R.id.mynormalbar);

    topBar = (SwitchRouteTopbar) rootView.findViewById(R.id.route_detail_segment_map_top);

    clickablePanel = (LinearLayout) normalBar.findViewById(R.id.rl_clickable_panel);
    clickablePanel.setOnClickListener(this);
    titleView = (TextView) normalBar.findViewById(R.id.textview_navresult_title);
    timeView = (TextView) normalBar.findViewById(R.id.rl_ItemTime);
    distanceView = (TextView) normalBar.findViewById(R.id.rl_ItemDistance);
    taxiPriceView = (TextView) normalBar.findViewById(R.id.rl_ItemTaxi);
  }

  /**
   * Converts dp to pixels rounding half up, then posts the size as a PixelPoint. At density 2.0,
   * 26 dp gives 26 * 2 + 0.5 = 52.5, which becomes 52, and 100 dp gives 200; at 1.5, 26 dp gives
   * 39.5, which becomes 39.
   */
  private void postMapSize(final int nDpWidth, final int nDpHeight) {
    float nDensity = getActivity().getResources().getDisplayMetrics().density;
    PixelPoint mapSize = new PixelPoint((int) (nDpWidth * nDensity + 0.5f), (int) (nDpHeight * nDensity + 0.5f));
    EventBus.getDefault().post(mapSize);
  }

  /**
   * Taxi visibility and button weights are worked out from the result type at bind time;
   * refreshRouteView does not recompute them when the type later changes.
   */
  private void bindBottomBarClicks() {
    if (normalBar != null) {
      // 一号按钮
      navigationButton = normalBar.findViewById(R.id.to_navigation);
      navigationButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ActionLogger.getInstance().send(getPageName() + "." + "driveNavBt");
          NaviMapManager.getInstance().startNaviChecked(context, true, "route_search");
        }
      });

      // 二号按钮
      routeResultButton = normalBar.findViewById(R.id.to_route_result);
      routeResultButton.setOnClickListener(this);

      // 三号按钮
      taxiButton = normalBar.findViewById(R.id.to_taxi);
      // Stays 0 when there is no first route, so then only the component check decides whether the
      // taxi entry is shown.
      int totalLength = 0;
      if (8 == routeController.getResultType()) {
        if (routeController.getFirstCarRoute() != null) {
          totalLength = routeController.getFirstCarRoute().distance;
        }
      } else if (9 == routeController.getResultType()) {
        if (routeController.getFirstFootRoute() != null) {
          totalLength = routeController.getFirstFootRoute().distance;
        }
      }

      // 100 * 1000 = 100000, the same limit updateTitleAndPrice uses for the taxi price.
      // Navigation gets weight 5 when the taxi entry is shown and 7.5 when it is gone, so it takes
      // more of the row without it.
      if (ComponentManager.getInstance().isCategoryAvailable(
          PageCategory.TAXI)
          && totalLength <= 100 * 1000) {
        taxiButton.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params =
            new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 5f);
        params.setMargins(0, 0, 0, 0);
        navigationButton.setLayoutParams(params);
      } else {
        taxiButton.setVisibility(View.GONE);

        LinearLayout.LayoutParams params =
            new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 7.5f);
        params.setMargins(0, 0, 0, 0);
        navigationButton.setLayoutParams(params);
      }

      taxiButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          RouteResultUtils.launchTaxiPage(routeController.getResultType());
        }
      });

      // 四号按钮
      browseButton = normalBar.findViewById(R.id.to_browse);
      browseButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          // Type 8 fills the list with addRouteItems and type 9 with updateRouteItems; any other
          // type leaves it empty and sets no routePlan.
          ArrayList<HashMap<String, Object>> mListItem = new ArrayList<HashMap<String, Object>>();

          switch (routeController.getResultType()) {
            case 8:
              routeController.addRouteItems(mListItem);
              break;
            case 9:
              routeController.updateRouteItems(mListItem);
              break;
          }

          // The segment page gets its lists through the RouteStateManager singleton, not through
          // the bundle, wrapped as a single group and starting at segment index 0.
          ArrayList<ArrayList<HashMap<String, Object>>> listItem =
              new ArrayList<ArrayList<HashMap<String, Object>>>();
          listItem.add(mListItem);

          Bundle paramBundle = new Bundle();

          if(routeController.getResultType() == 8){
            paramBundle.putInt("routePlan", 8);
          } else if (routeController.getResultType() == 9){
            paramBundle.putInt("routePlan", 9);
          }

          ArrayList<HashMap<String, Object>> mGroupListItems =
              routeController.getRouteItems(routeController.getResultType());

          RouteStateManager.getInstance().setTitleListItems(mGroupListItems);
          RouteStateManager.getInstance().setSegmentInfoListItems(listItem);
          RouteStateManager.getInstance().setSegmentIndex(0);
          paramBundle.putParcelable("param", routeController.getSearchParam());
          TaskManagers.get().startPage(getActivity(),
              "com.baidu.baidumaps.route.page.RouteResultDetailSegmentMapPage", paramBundle);
        }
      });

      // Only assigned here, inside the normalBar check; refreshRouteView toggles its visibility.
      controllerPanel = (LinearLayout) normalBar.findViewById(R.id.route_result_detail_controller_panel);

    }
  }

  /**
   * Tapping the overlay background hides it. Each strategy entry clears the controller's route
   * cache, sets its strategy value, searches with its own da_src tag and switchState 1, sends a
   * statistic and hides the overlay.
   */
  public void initCarRouteSwitch() {

    fadeInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
    fadeOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);

    carRouteSwitch = (RelativeLayout) rootView.findViewById(R.id.car_route_switch);
    carRouteSwitch.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        hideCarRouteSwitch();
      }
    });
    timelessButton = (TextView) carRouteSwitch.findViewById(R.id.radioButton0);
    timelessButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        routeController.clearRouteCache();
        routeController.setCarStrategy(0);

        HashMap<String, Object> extParams = new HashMap<String, Object>();
        extParams.put("da_src", "CarRouteLisPG.bestTmBt");
        searchRoute(extParams, 1);
        StatisticsManager.getInstance().sendStatAction("car_result_timeless_click");
        hideCarRouteSwitch();
      }
    });

    avoidJamButton = (TextView) carRouteSwitch.findViewById(R.id.radioButton1);
    avoidJamButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        routeController.clearRouteCache();
        routeController.setCarStrategy(-1);

        HashMap<String, Object> extParams = new HashMap<String, Object>();
        extParams.put("da_src", "CarRouteLisPG.avoidJamBt");
        searchRoute(extParams, 1);
        StatisticsManager.getInstance().sendStatAction("nav_avoid_tab_click");
        hideCarRouteSwitch();
      }
    });

    shortButton = (TextView) carRouteSwitch.findViewById(R.id.radioButton2);
    shortButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        routeController.clearRouteCache();
        routeController.setCarStrategy(1);

        HashMap<String, Object> extParams = new HashMap<String, Object>();
        extParams.put("da_src", "CarRouteLisPG.shortBt");
        searchRoute(extParams, 1);
        StatisticsManager.getInstance().sendStatAction("car_result_routeless_click");
        hideCarRouteSwitch();
      }
    });

    lessHighwayButton = (TextView) carRouteSwitch.findViewById(R.id.radioButton3);
    lessHighwayButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        routeController.clearRouteCache();
        routeController.setCarStrategy(2);

        HashMap<String, Object> extParams = new HashMap<String, Object>();
        extParams.put("da_src", "CarRouteLisPG.lessHRateBt");
        searchRoute(extParams, 1);
        StatisticsManager.getInstance().sendStatAction("car_result_nohighway_click");
        hideCarRouteSwitch();
      }
    });
  }


  /**
   * Marks exactly one entry as selected for strategies -1, 0, 1 and 2; strategy 1, for example,
   * selects only the short-route entry. Any other value hides the overlay instead, even right
   * after a caller made it visible.
   */
  private void updateRadioSelection(int strategy) {
    switch (strategy) {
      case -1:
        timelessButton.setSelected(false);
        avoidJamButton.setSelected(true);
        shortButton.setSelected(false);
        lessHighwayButton.setSelected(false);
        break;
      case 0:
        timelessButton.setSelected(true);
        avoidJamButton.setSelected(false);
        shortButton.setSelected(false);
        lessHighwayButton.setSelected(false);
        break;
      case 1:
        timelessButton.setSelected(false);
        avoidJamButton.setSelected(false);
        shortButton.setSelected(true);
        lessHighwayButton.setSelected(false);
        break;
      case 2:
        timelessButton.setSelected(false);
        avoidJamButton.setSelected(false);
        shortButton.setSelected(false);
        lessHighwayButton.setSelected(true);
        break;
      default:
        hideCarRouteSwitch();
        break;
    }
  }

  /**
   * 隐藏切换路线浮层
   */
  public void hideCarRouteSwitch() {
    // The null check allows calls before initCarRouteSwitch has run, and the visibility check
    // keeps repeated calls from replaying the fade-out.
    if (null != carRouteSwitch && View.VISIBLE == carRouteSwitch.getVisibility()) {
      carRouteSwitch.setVisibility(View.GONE);
      carRouteSwitch.startAnimation(fadeOutAnim);
    }
  }

  /**
   * Type 8 searches with the extra parameters and switchState; type 9 only calls refreshRoute and
   * ignores both. For any other type isSearchBegin stays false and the failure toast is shown.
   * Cancelling the progress dialog goes to the controller's cancelListener.
   */
  private void searchRoute(HashMap<String, Object> extParams, int switchState) {
    boolean isSearchBegin = false;
    switch (routeController.getResultType()) {
      case 8:
        isSearchBegin = routeController.startRouteSearch(extParams, switchState);
        break;
      case 9:
        isSearchBegin = routeController.refreshRoute();
        break;
    }
    if (isSearchBegin) {
      ProgressDialogHelper.showDialogWithCancel(getActivity(), null,
          "正在搜索您所需的信息...", routeController.cancelListener);
    } else {
      MessageToast.show(context,"搜索失败");
    }
  }

  /**
   * 绑定地图上的重新搜索按钮
   */
  private void bindMapSearchButton() {
    routeSearchButton = (ImageButton) mapLayout.findViewById(R.id.map_route_search);
    routeSearchButton.setOnClickListener(createMapSearchClickListener());
  }

  /**
   * A new listener is made on each call, since the button is looked up again whenever the map
   * layout is rebuilt. With no location available, only a toast is shown. Otherwise
   * isLocationUsable, given the my-location string resource, decides between preparing parameters
   * and searching, or a toast saying the new result would be the same.
   */
  private View.OnClickListener createMapSearchClickListener() {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!LocationManager2.getInstance().isLocationAvailable()) {
          MessageToast.show(context,"暂时无法获取您的位置");
          return;
        }
        if (routeController.isLocationUsable(context
                .getString(R.string.nav_text_mylocation))) {
          routeController.prepareSearchParam(context);
          HashMap<String, Object> extParams = new HashMap<String, Object>();
          extParams.put("da_src", "RouteDMapPG.carresearch");
          searchRoute(extParams, 1);
        } else {
            MessageToast.show(context,"重新搜索结果和当前一样");
        }
      }
    };
  }

  /**
   * Records the pair of host activity class name and this page's class name in the task history.
   */
  public void pushHistoryRecord() {
    HistoryRecord record = new HistoryRecord(MapsActivity.class.getName(),
        RouteResultDetailMapPage.class.getName());
    TaskManagers.get().pushRecord(record);
  }

  /**
   * 判断是否显示重新搜索按钮
   */
  private void updateMapSearchVisibility() {
    // The controller's result is used directly as a View visibility value for the search button.
    int visibility =
        routeController.getMyLocationState(context.getString(R.string.nav_text_mylocation));
    routeSearchButton.setVisibility(visibility);
  }

  private void updateTitleAndPrice() {
    if (null != normalBar) {
      // The default title is set first so it stays when a plan or leg is missing; for car plans it
      // is replaced by the strategy-specific title. Other result types leave the title empty.
      String title = "";
      switch (routeController.getResultType()) {
        case 8:
          title = "驾车方案";
          RouteResult carRoute = routeController.getCarRoutePlan();
          if (carRoute != null) {
            isCarRouteFlag = carRoute.transferCount == 1;
            title = RouteResultUtils.getRouteTitle(routeController.getResultType(),
                routeController.getCarStrategy());
            RouteResult.RouteItem.RouteLeg firstLeg =
                routeController.getFirstCarRoute();
            if (firstLeg != null) {
              showRouteInfo();
              timeView.setText(ColorUtil.formatTime(firstLeg.duration));
              distanceView.setText(ColorUtil.formatDistance(firstLeg.distance));
              // Each link of the taxi chain is checked before use, and the price is hidden beyond
              // 100000; a first leg of 120000, for example, hides it even when a price exists.
              if (carRoute.getTaxi() != null
                  && carRoute.getTaxi().getDetails() != null
                  && carRoute.getTaxi().getDetails().size() > 0
                  && carRoute.getTaxi().getDetails().get(0) != null
                  && firstLeg.distance <= 100000) {
                taxiPriceView.setVisibility(View.VISIBLE);
                taxiPriceView.setText("打车"
                    + carRoute.getTaxi().getDetails().get(0).desc + "元");
              } else {
                taxiPriceView.setVisibility(View.GONE);
              }
            } else {
              hideRouteInfo();
            }
          } else {
            hideRouteInfo();
          }
          break;
        case 9:
          title = "步行方案";
          RouteSummary footRoute = routeController.getFootRoutePlan();
          if (footRoute != null) {
            RouteSummary.RouteAlternative.RouteLegInfo firstLeg = routeController.getFirstFootRoute();
            if (firstLeg != null) {
              showRouteInfo();
              timeView.setText(ColorUtil.formatTime(firstLeg.duration));
              distanceView.setText(ColorUtil.formatDistance(firstLeg.distance));
              // 显示打车费用
              if (footRoute.getTaxi() != null
                  && footRoute.getTaxi().getDetails() != null
                  && footRoute.getTaxi().getDetails().size() > 0
                  && footRoute.getTaxi().getDetails().get(0) != null
                  && firstLeg.distance <= 100000) {
                taxiPriceView.setVisibility(View.VISIBLE);
                taxiPriceView.setText("打车"
                    + footRoute.getTaxi().getDetails().get(0).desc + "元");
              } else {
                taxiPriceView.setVisibility(View.GONE);
              }
            } else {
              hideRouteInfo();
            }
          } else {
            hideRouteInfo();
          }
          break;
      }

      titleView.setText(title);
    }
  }

  /**
   * Only time and distance are toggled here; updateTitleAndPrice sets the taxi price visibility
   * separately.
   */
  private void hideRouteInfo() {
    distanceView.setVisibility(View.GONE);
    timeView.setVisibility(View.GONE);
  }

  private void showRouteInfo() {
    distanceView.setVisibility(View.VISIBLE);
    timeView.setVisibility(View.VISIBLE);
  }


  private void showErrorMessage(int error) {
    // 错误码3不提示，其他错误弹出提示
    switch (error) {
      case 3:
        break;
      default:
        MessageToast.show(context, SearchResultFacade.getInstance()
            .getErrorMessage(error));
        break;
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // The route cache is cleared and the listener removed here; onResume registers the listener
    // again, so controller callbacks arrive only while the page is resumed.
    routeController.clearRouteCache();
    routeController.unregisterListener();
  }

  @Override
  public void onResume() {
    super.onResume();
    routeController.registerListener();
    routeController.syncSearchParam(routeController.getSearchParam());
    // The shortcut dialog is shown only while the activity is not finishing.
    if (null != context && !((Activity) context).isFinishing()) {
      if (commonPlaceHelper == null) {
        commonPlaceHelper = new ShortcutHelper(context);
      }
      commonPlaceHelper.showShortcutDialog();
    }

  }

  @Override
  public String getPageName() {
    return "RouteDMapPG";
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clears the route overlay and hands the current search parameters to RouteStateManager before
    // the view goes; the map size is then posted as 26 by 100 dp.
    if (routeController != null) {
      routeController.clearOverlay();
      RouteStateManager.getInstance().setRouteParam(routeController.getSearchParam());
    }
    postMapSize(26, 100);

    EventBus.getDefault().unregister(this);
    // Dropped last, after the unregister, so no event handler reads it once the view is destroyed.
    rootView = null;
  }
  @Override
  public boolean onBackPressed() {

      // While the location bar is shown, back only closes it and is consumed. Otherwise the
      // controller's input bundle goes back to the previous page with the default handling.
      boolean backState;
      if (myLocationBar != null && myLocationBar.isInitialized()) {
          onEventMainThread(new LocationBarHideEvent());
          backState = true;
      } else {
          Bundle inputBundle = routeController.buildInputBundle();
          setBackwardArguments(inputBundle);
          backState = super.onBackPressed();
      }
      return backState;
  }

@Override
public void onClick(View v) {

	Intent intent = null;
	// Serves both clickablePanel and routeResultButton. Any type other than 8 builds the walking
	// intent, and only the bundle stored under the map bundle key goes to the route result page.
	if (8 == routeController.getResultType()) {
		intent = routeController.buildCarRouteIntent(context);
	} else {
		intent = routeController.buildFootRouteIntent(context);
	}
	if (intent != null) {
		TaskManagers.get()
				.startPage(
						getActivity(),
						RouteResultPage.class.getName(),
						intent.getBundleExtra("com.baidu.BaiduMap.MAP_BUNDLE"));
	} else {
		showErrorMessage(11);
	}
}

  private void postOrientationEvent() {
    // Landscape posts VisibilityFlag(false) and portrait posts VisibilityFlag(true); any other
    // orientation posts nothing.
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      EventBus.getDefault().post(new VisibilityFlag(false));
    } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      EventBus.getDefault().post(new VisibilityFlag(true));
    }
  }

  /**
   * 显示底部的布条
   */
  private void onEventMainThread(MyLocationMarker event) {
    // Fills the location bar from the tapped marker and swaps it in for the bottom summary bar;
    // the LocationBarHideEvent handler reverses this.
    if (myLocationBar != null) {
      myLocationBar.initWithData(getActivity(), event);
      myLocationBar.setVisibility(View.VISIBLE);
      rootView.findViewById(R.id.mynormalbar).setVisibility(View.GONE);
    }
  }

  /**
   * 底部布条关闭的时候显示出地图底部和路线详情底部
   */
  private void onEventMainThread(LocationBarHideEvent event) {
    // Also called directly from onBackPressed, which relies on it to release the bar and bring the
    // summary bar back.
    if (myLocationBar != null) {
      myLocationBar.release();
      myLocationBar.setVisibility(View.GONE);
      rootView.findViewById(R.id.mynormalbar).setVisibility(View.VISIBLE);
    }
  }

  private void onEventMainThread(MotionEvent event) {
    // Any posted MotionEvent closes the strategy overlay.
    hideCarRouteSwitch();
  }

  private void toggleCarRouteSwitch() {
    // Shows the overlay with the current strategy selected when it is gone, and hides it when it
    // is visible.
    if (View.GONE == carRouteSwitch.getVisibility()) {
      int strategy = routeController.getCarStrategy();
      carRouteSwitch.setVisibility(View.VISIBLE);
      carRouteSwitch.startAnimation(fadeInAnim);
      updateRadioSelection(strategy);
    } else if (carRouteSwitch.getVisibility() == View.VISIBLE) {
      hideCarRouteSwitch();
    }
  }

  public void onEventMainThread(RouteBundleHolder routeBundleHolder) {
    // Index 0 toasts the error for the controller's route type. Index 1013 expects an Integer
    // payload with the new result type and redraws the whole view with an overview; a null payload
    // would fail on unboxing. Index 1014 redraws only the car route, 1020 toggles the strategy
    // overlay, and any other index is ignored.
    int index = routeBundleHolder.index;

    switch (index) {
      case 0:
        showErrorMessage(routeController.getRouteType());
        break;
      case 1013:
        routeController.setResultType((Integer) routeBundleHolder.payload);
        refreshRouteView(true);
        break;
      case 1014:
        refreshCarRoute();
        break;
      case 1020:
        toggleCarRouteSwitch();
        break;
      default:
        break;
    }
  }
}
