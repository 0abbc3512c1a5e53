/*
 * Shows the selected bus route on a full map, with a swipeable pager of the route list between a
 * top bar and a bottom anchor. The controller is loaded from the page arguments once the view
 * state is restored, and only then are the views built and the selected segment drawn. Swiping
 * posts a delayed RouteBundleHolder tagged 1015 on EventBus, and this page, registered in
 * onCreateView, receives it and redraws the chosen route. Map insets are sent as a PixelPoint in
 * pixels: 28/105 dp while the page is shown, and 26/100 dp when its view is destroyed.
 */
package com.baidu.baidumaps.route.page;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.mapview.DefaultMapLayout;
import com.baidu.baidumaps.mylocation.model.LocationBarHideEvent;
import com.baidu.baidumaps.mylocation.model.MyLocationMarker;
import com.baidu.baidumaps.mylocation.page.MyLocationBar;
import com.baidu.baidumaps.route.RouteBundleHolder;
import com.baidu.baidumaps.route.adapter.RouteViewPageAdapter;
import com.baidu.baidumaps.route.result.RouteDetailController;
import com.baidu.baidumaps.route.widget.SwitchRouteTopbar;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.common.overlay.item.PixelPoint;
import com.baidu.platform.comapi.statistics.StatisticsManager;

import de.greenrobot.event.EventBus;

/**
 * Bus route detail map page
 */
@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class RouteResultBusDetailMapPage extends BasePage implements ViewPager.OnPageChangeListener,
		View.OnClickListener {

	private View rootView = null;
	private RouteDetailController routeController = null;
	private View bottomAnchor = null;
	/**
	 * Reused holder that carries every page-selection message. It is created in onCreateView and
	 * filled again in onPageSelected.
	 */
	private RouteBundleHolder routeMessage = null;
	private DefaultMapLayout mapLayout = null;
	private Bundle routeBundle = null;
	private SwitchRouteTopbar topBar = null;

	private MyLocationBar locationBar = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(R.layout.fragment_busroute_detail_map,
				container, false);
		container.setClickable(false);
		locationBar = (MyLocationBar) rootView.findViewById(R.id.mylocationbar);
		// This is paired with EventBus.getDefault().unregister(this) in onDestroyView.
		EventBus.getDefault().register(this);

		// create bundle for use
		routeMessage = new RouteBundleHolder();
		routeBundle = new Bundle();

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		MyLocationBar.clearSharedInfo();
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// The controller outlives view recreation, so it is created only once for each page
		// instance.
		if (routeController == null) {
			routeController = new RouteDetailController();
		}

		Bundle args = getArguments();

		// On a fresh entry, a failed load shows the empty state and skips view setup. When
		// navigating back, setup continues with whatever the controller already holds.
		if (!routeController.loadFromBundle(args)) {
			if (!isNavigateBack()) {
				showEmptyState();
				return;
			}
		}
		initViews();
		initMapLayout();
		// The last argument is true on a fresh entry and false when coming back, so a returning
		// page passes false for the selected segment.
		routeController.showSegment(routeController.getSelectedIndex(), mapLayout, !isNavigateBack());
	}

	private void updateMapSize(int bottom, int top) {
		// dp 转像素后通过 event bus 发出
		float density = getActivity().getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, at density 3.0,
		// 28 dp gives 84.5, which becomes 84, and 105 dp gives 315.5, which becomes 315.
		int bottomToBottem = (int) (bottom * density + 0.5f);
		int topToTop = (int) (top * density + 0.5f);

		// The point carries the bottom inset first and the top inset second.
		EventBus.getDefault().post(new PixelPoint(bottomToBottem, topToTop));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (mapLayout != null) {
			// Replaces the map view with a new one after a configuration change. The cast needs
			// the parent to be a RelativeLayout. The new view fills the parent (-1 is
			// MATCH_PARENT) and is then held between the top bar and the bottom anchor by the two
			// rules.
			RelativeLayout parent = (RelativeLayout) mapLayout.getParent();
			parent.removeView(mapLayout);

			mapLayout = new DefaultMapLayout(getActivity());
			mapLayout.attachActivity(getActivity());

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					-1, -1);
			params.addRule(RelativeLayout.ABOVE, R.id.buslinedetail_segment_map_bottom);
			params.addRule(RelativeLayout.BELOW, R.id.buslinedetail_segment_map_top);
			parent.addView(mapLayout, params);
			mapLayout.setLayerVisible(true);
		}
	}

	/**
	 * 初始化页面内的不同组件
	 */
	private void initViews() {
		// topbar
		topBar = (SwitchRouteTopbar) rootView.findViewById(R.id.buslinedetail_segment_map_top);
		// 10 is the same routePlan value that the detail page passes when it opens this page.
		topBar.setRoutePlan(10);

		// bottom bar
		bottomAnchor = rootView.findViewById(R.id.buslinedetail_segment_map_bottom);
		mapLayout = (DefaultMapLayout) rootView.findViewById(R.id.map_layout);
		mapLayout.setNormalMode();
		mapLayout.setLayerVisible(true);

		// view pager with route list
		RouteViewPageAdapter mPageAdapter = new RouteViewPageAdapter(getActivity(),
				routeController.getRouteList(), RouteResultBusDetailMapPage.class.getName());

		ViewPager mPager = (ViewPager) rootView.findViewById(R.id.pager);
		mPager.setAdapter(mPageAdapter);
		// The pager starts at the controller's selected index, unmodified.
		mPager.setCurrentItem(routeController.getSelectedIndex());
		mPager.setOnPageChangeListener(this);
		// These insets stay in force while the page is shown. onDestroyView posts 26/100 in their
		// place.
		updateMapSize(28, 105);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initMapLayout() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_navresult_bus_back:
				StatisticsManager.getInstance().sendStatAction("busplan_return");
				// The overview is cleared after the task has been asked to go back.
				getTask().goBack();
				if (routeController != null) {
					routeController.clearOverview();
				}
				break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * 返回处理 return true 表示消耗事件 return false 表示不消耗事件
	 */
	@Override
	public boolean onBackPressed() {
		// While the location bar is initialized, Back only hides the bar and consumes the event.
		if (locationBar != null && locationBar.isInitialized()) {
			onEventMainThread(new LocationBarHideEvent());
			return true;
		}
		return super.onBackPressed();
	}

	@Override
	public void onPageSelected(int index) {
		if (routeBundle != null) {
			// The bundle is cleared first, so it holds nothing but busIndex.
			routeBundle.clear();
			routeBundle.putInt("busIndex", index);
		}
		routeMessage.setBundle(routeBundle);
		routeMessage.index = 1015;
		// The 500 ms delay means the redraw follows the swipe instead of running inside the
		// page-change callback.
		EventBus.getDefault().postDelayed(routeMessage, 500L);
	}

	@Override
	public void onDestroyView() {
		// The default insets are posted while this page is still registered on the bus.
		updateMapSize(26, 100);

		EventBus.getDefault().unregister(this);
		releaseResources();
		super.onDestroyView();
	}

	@Override
	public String getPageLogTag() {
		return "BusDMapPG";
	}

	/************************** 以下是处理event bus事件 ***********************************/
	public void onEventMainThread(RouteBundleHolder msg) {
		// 1015 selects the route from busIndex, using 0 if the key is absent, and 1018 resets the
		// route. Any other id is ignored.
		int msgId = msg.index;

		switch (msgId) {
			case 1015:
				Bundle bundle = msg.getBundle();
				if (bundle != null) {
					int position = bundle.getInt("busIndex", 0);
					selectRouteIndex(position);
				}
				break;

			case 1018:
				resetRoute();
				break;
		}
	}

	/**
	 * Shows the location bar filled from the marker and hides the normal bar in its place. The
	 * hide handler below reverses this.
	 */
	private void onEventMainThread(MyLocationMarker marker) {
		if (locationBar != null) {
			locationBar.initWithData(getActivity(), marker);
			locationBar.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.mynormalbar).setVisibility(View.GONE);
		}
	}

	private void onEventMainThread(LocationBarHideEvent event) {
		if (locationBar != null) {
			locationBar.release();
			locationBar.setVisibility(View.GONE);
			rootView.findViewById(R.id.mynormalbar).setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 清理之前的overlay
	 */
	private void resetRoute() {
		// The selected route is shown first, then the overview is cleared, and only then is the
		// empty state shown.
		routeController.showSelectedRoute();
		routeController.clearOverview();

		showEmptyState();
	}

	private void selectRouteIndex(int index) {
		// Swipe-driven selection always passes true, unlike the restore path.
		routeController.showSegment(index, mapLayout, true);
	}

	private void releaseResources() {
		if (routeController != null) {
			routeController.clearOverview();
		}
		// Drops the view reference once the view is gone. The controller is kept.
		rootView = null;
	}
}
