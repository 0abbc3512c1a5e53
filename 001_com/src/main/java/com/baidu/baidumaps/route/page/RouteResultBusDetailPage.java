/*
 * Shows the step-by-step details of one bus route, in a pager that can swipe between the plan's
 * routes, with share, favorite, error-report and map buttons. RouteResultController2 holds the
 * route data and carries out actions. Their outcomes return as RouteBundleHolder messages on
 * EventBus, which onEventMainThread dispatches by id to toasts, favorite-icon updates, the share
 * dialog or navigation to map pages. The favorite state is read once on a background AsyncTask
 * after the views are built. Later swipes select the route and refresh the icon directly. Bus and
 * observer registration happen in onCreateView and are released in onDetach.
 */
package com.baidu.baidumaps.route.page;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.util.LogUtil;
import com.baidu.baidumaps.common.widget.ErrorReportDialog;
import com.baidu.baidumaps.route.RouteBundleHolder;
import com.baidu.baidumaps.route.adapter.RouteViewPageBusDetailAdapter;
import com.baidu.baidumaps.route.result.RouteResultController2;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.util.ShareHelper;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.statistics.StatisticsManager;

import de.greenrobot.event.EventBus;

/**
 * Bus 路线详情页面
 */
@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class RouteResultBusDetailPage extends BasePage implements ViewPager.OnPageChangeListener,
		View.OnClickListener {

	// controller for control data
	private RouteResultController2 routeData = null;
	/**
	 * 公交路线起始序号
	 */
	public static final int ROUTE_INDEX_OFFSET = 1000;// 偏移的，
	// views
	private TextView favoriteButton = null;

	/**
	 * 异步获取当前路线的收藏 key，完成后更新收藏按钮的状态
	 */
	private class FavoriteKeyTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Reads the favorite key off the main thread.
			return loadFavoriteKey(params);
		}

		@Override
		protected void onPostExecute(String favoriteKey) {
			// Runs on the main thread. A null key means the route is not a favorite.
			onFavoriteKeyLoaded(favoriteKey);
		}

		/**
		 * 异步调用的方法，获取当前线路的收藏 key
		 * 
		 * @param params
		 * @return
		 */
		protected String loadFavoriteKey(Void... params) {
			String key = routeData.getFavoriteKey();
			return key;
		}

		/**
		 * 异步调用的方法被调用后，根据收藏 key 更新收藏按钮的状态
		 * 
		 * @param favoriteKey
		 */
		protected void onFavoriteKeyLoaded(String favoriteKey) {
			updateFavoriteIcon(favoriteKey);
		}
	}

	/**
	 * Created anew by each initViews call. onPageSelected cancels it so that a late result cannot
	 * overwrite the icon of a newly chosen route.
	 */
	private FavoriteKeyTask favoriteTask;

	private RouteViewPageBusDetailAdapter routeAdapter = null;

	// view
	private View rootView = null;

	@Override
	public boolean onBackPressed() {
		StatisticsManager.getInstance().sendStatAction("busplan_list");
		return super.onBackPressed();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The controller survives view recreation, so its loaded route data is kept.
		if (routeData == null) {
			routeData = new RouteResultController2();
		}

		rootView = inflater.inflate(R.layout.fragment_busroute_detail, container, false);
		// This is paired with unregisterObserver in onDetach, as is the eventBus registration
		// below. A registration left from an earlier view of this page is released first.
		if (eventBus != null) {
			eventBus.unregister(this);
			routeData.unregisterObserver();
		}
		routeData.registerObserver();

		eventBus = EventBus.getDefault();
		eventBus.register(this);
		return rootView;
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		Bundle args = getArguments();
		// Unlike the map page, a failed load always shows the empty state and leaves the views
		// unbound.
		if (!routeData.loadFromBundle(args)) {
			showEmptyState();
			return;
		}
		initViews();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (null != eventBus) {
			eventBus.unregister(this);
			// Setting this to null keeps the next onCreateView from unregistering a second time.
			eventBus = null;
		}
		if (routeData != null) {
            routeData.unregisterObserver();
		}
	}

	@Override
	public String getPageLogTag() {
		return "BusRouteDPG";
	}

	private void initViews() {
		rootView.findViewById(R.id.btn_share).setOnClickListener(this);
		rootView.findViewById(R.id.btn_correction).setOnClickListener(this);
		favoriteButton = (TextView) rootView.findViewById(R.id.btn_favorites);
		favoriteButton.setOnClickListener(this);
		rootView.findViewById(R.id.tv_topbar_right_map).setOnClickListener(
				this);
		rootView.findViewById(R.id.iv_topbar_left_back).setOnClickListener(
				this);

		// The adapter is built once and reused when the view is recreated, so it keeps the lists
		// from its first build.
		if (routeAdapter == null) {

			routeAdapter = new RouteViewPageBusDetailAdapter(
					getActivity(), routeData.getRouteList(),
					routeData.getAllRouteLists(), routeData.getRoutePlanType());
		}

		// 只有一条路线时只显示一页
		if (routeData.getAllRouteLists().size() == 1  ) {
			// With a single route the pager gets one page and cannot swipe.
			routeAdapter.setCount(1);
		}

		viewPager = (ViewPager) rootView.findViewById(R.id.pager);
		viewPager.setAdapter(routeAdapter);
		// The pager starts at the selected index plus ROUTE_INDEX_OFFSET rounds of the routes,
		// which leaves room to swipe backward and maps back to the selected route by modulo.
		viewPager.setCurrentItem(routeData.getSelectedIndex() + ROUTE_INDEX_OFFSET
				* routeData.getAllRouteLists().size());
		viewPager.setOnPageChangeListener(this);

		favoriteTask = new FavoriteKeyTask();
		// The icon is set when onPostExecute runs on the main thread, so favoriteButton has to be
		// bound before this call.
		favoriteTask.execute();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int index) {

		// The modulo turns the offset pager position back into a route index. For example, with 3
		// routes and item 3001, the route index is 3001 % 3 = 1.
		int routeIndex = index % (routeData.getAllRouteLists().size());

		// 如果不是从收藏中进入的则进行滑动才重新绘制
		if (!routeData.isFromFavorite()) {
            if (favoriteTask != null) {
                // cancel(false) lets a running lookup finish, but onPostExecute will not run, so
                // only the icon set just below takes effect.
                favoriteTask.cancel(false);
            }
            routeData.selectRoute(routeIndex);
            updateFavoriteIcon(routeData.getFavoriteKey());
		}

	}

	private void updateFavoriteIcon(String favoriteKey) {
		// A null key gives the normal icon, and any non-null key gives the selected icon.
		if (null == favoriteKey) {
			favoriteButton.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_favorite_normal, 0, 0, 0);
		} else {
			favoriteButton.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_favorite_select, 0, 0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_topbar_left_back:
			getTask().goBack();
			break;
		case R.id.tv_topbar_right_map:
			openMapPage();
			break;

		case R.id.btn_share:
			// The share progress and its result come back through onEventMainThread as ids 1006 to
			// 1008.
			routeData.requestRouteDetail();
			break;

		case R.id.btn_favorites:
			// The result comes back as a bus message. Ids 1000 and 1002 set the icon directly, and
			// the other favorite ids only show a toast.
			routeData.toggleFavorite();
			break;

		case R.id.btn_correction:
			showErrorReport(routeData.getRouteCityInfo());
			break;
		}
	}

	private void showErrorReport(String[] reportData) {
		// The report needs exactly two strings, which are passed to the dialog in order. Anything
		// else is only logged.
		if (null != reportData && 2 == reportData.length) {
			ErrorReportDialog mErrorReportView = new ErrorReportDialog(
					getActivity());
			mErrorReportView.setReportInfo(reportData[0], reportData[1]);
			mErrorReportView.show(R.string.nav_text_report_error);
		} else {
			LogUtil.log("reportData is Invalid");
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		handleShareResult(getActivity(), requestCode, resultCode, data);
	}

	private ShareHelper shareHandler = null;

	public void handleShareResult(Context context, int requestCode,
			int resultCode, Intent data) {
		// Created lazily from the application context, so it does not hold on to the activity.
		if (null == shareHandler) {
			shareHandler = new ShareHelper(context.getApplicationContext(),
					1);
		}
		shareHandler.onActivityResult(requestCode, resultCode, data);
	}

	// common method using event bus
	private EventBus eventBus = null;

	/**
	 * Dispatches on msg.index. Ids 1006 to 1008 drive the share progress dialog, 1019 and 1026
	 * open map pages, and 1013 re-reads the favorite key. Unlisted ids are ignored.
	 */
	public void onEventMainThread(RouteBundleHolder msg) {
		int msgId = msg.index;
		switch (msgId) {
		case 1000:
			MessageToast.show(getActivity(), "\u5df2\u6dfb\u52a0\u5230\u6536\u85cf\u5939");
			favoriteButton.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_favorite_select, 0, 0, 0);
			break;
		case 1001:
			MessageToast.show(getActivity(), "\u6dfb\u52a0\u5931\u8d25");
			break;
		case 1002:
			MessageToast.show(getActivity(), "\u5220\u9664\u6210\u529f");
			favoriteButton.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_favorite_normal, 0, 0, 0);
			break;
		case 1003:
			MessageToast.show(getActivity(), "\u5220\u9664\u5931\u8d25");
			break;
		case 1004:
			MessageToast.show(getActivity(), "\u672c\u5730\u6536\u85cf\u5939\u5df2\u6ee1");
			break;
		case 1005:
			MessageToast.show(getActivity(), "\u540c\u540d\u6216\u540d\u79f0\u4e3a\u7a7a");
			break;
		case 1006:
			ProgressDialogHelper.showMessageDialog(getActivity(), null,
					"\u6b63\u5728\u51c6\u5907\u5206\u4eab\uff0c\u8bf7\u7a0d\u5019...");
			break;
		case 1007:
			// The progress dialog shown for 1006 is dismissed both on failure here and on success
			// in 1008.
			ProgressDialogHelper.dismissDialog();
			MessageToast.show(getActivity(), "\u83b7\u53d6\u4e0d\u5230\u5206\u4eabURL");
			break;
		case 1008:
			ProgressDialogHelper.dismissDialog();
			Bundle bundle = msg.getBundle();
			showShareDialog(bundle);
			break;
		case 0:
			// For id 0 the payload must be a String, or the cast throws ClassCastException.
			String errorJson = (String) msg.payload;
			MessageToast.show(getActivity(), errorJson);
			break;
		case 1019:
			openMapPage();
			break;
		case 1026:
			openSegmentMap(msg);
			break;
		case 1013:
			updateFavoriteIcon(routeData.getFavoriteKey());
		}
	}



	private void openMapPage() {
		routeData.showCurrentRoute();
		// -1 is the segment value passed when the whole route is shown.
		routeData.showSegment(-1);

		// 组装数据，包括当前所在页面
		Bundle bundle = new Bundle();
		// routePlan 10 matches the value the map page gives its top bar.
		bundle.putInt("routePlan", 10);
		TaskManagers.get().startPage(getActivity(), RouteResultBusDetailMapPage.class.getName(),
                bundle);
	}

	/**
	 * 根据Bundle中的位置打开段落详情页面
	 * 
	 * @param msg
	 */
	private void openSegmentMap(RouteBundleHolder msg) {
		Bundle bundle = new Bundle();
        routeData.showCurrentRoute();
        // The segment index comes from positionInAll in the message bundle, or 0 if the key is
        // absent.
        routeData.showSegment(msg.getBundle()
				.getInt("positionInAll"));
		bundle.putInt("routePlan", 10);
		// Passes on the favorite origin so that the segment page knows how this page was entered.
		bundle.putBoolean("is_from_favorite", routeData.isFromFavorite());
		TaskManagers.get().startPage(getActivity(), RouteResultDetailSegmentMapPage.class.getName(),
                bundle);
	}

	/**
	 * show share dialog
	 * 
	 * @param bundle
	 */
	private void showShareDialog(Bundle bundle) {
		if (shareHandler == null) {
			shareHandler = new ShareHelper(getActivity(),
					1);
		}
		shareHandler = new ShareHelper(getActivity(),
				1);
		// The bundle is the one carried by the 1008 message.
		shareHandler.share(bundle);
	}

	/**
	 * Assigned in initViews, and the current item is read back through the page-change callback.
	 */
	private ViewPager viewPager = null;
}
