/*
 * Shows one transit line on the map, either as the whole line or focused on one of its stations,
 * with a bottom panel for line or station details and buttons to open related pages. On a fresh
 * start, line data comes from the page arguments and from search result 12. On a restore, it comes
 * from busLineData. refreshBusLineInfo fills the title and panels, then selectStation or the
 * overlay's showBusLine draws the map. Station taps and selectStation both go through
 * applyStation, which sets poiName and uid for the click handlers. Search results reach update
 * only while the page is resumed.
 */
package com.baidu.baidumaps.poi.page;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.mapview.DefaultMapLayout;
import com.baidu.baidumaps.common.mapview.GuardedOverlay;
import com.baidu.baidumaps.mylocation.model.LocationBarHideEvent;
import com.baidu.baidumaps.mylocation.model.MyLocationMarker;
import com.baidu.baidumaps.mylocation.page.MyLocationBar;
import com.baidu.baidumaps.nearby.NearbyPage;
import com.baidu.baidumaps.poi.controller.PoiMapController;
import com.baidu.baidumaps.poi.state.PoiSearchParams;
import com.baidu.baidumaps.poi.model.PoiStateUtils;
import com.baidu.baidumaps.route.page.RouteSearchPage;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.baidumaps.common.event.MapStatusEvent;
import com.baidu.mapframework.query.ResetTask;
import com.baidu.mapframework.query.SearchRequestManager;
import com.baidu.mapframework.query.UidQueryTask;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.mapframework.util.acd.ActionBinding;
import com.baidu.mapframework.util.acd.Binder;
import com.baidu.mapframework.util.acd.Binding;
import com.baidu.mapframework.util.acd.Id;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.map.MapOverlayItem2;
import com.baidu.mapframework.common.mapview.MapStatusSourceImpl;
import com.baidu.platform.comapi.parser.TransitDetail;
import com.baidu.platform.comapi.parser.TransitDetail.StationGroup;
import com.baidu.platform.comapi.parser.TransitDetail.StationGroup.StationPoint;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class BusLineMapPage extends BasePage implements Binder, Observer {

	RelativeLayout titleLayout;
	FrameLayout busMapBottom;
	LinearLayout busStationDetailLayout;
	LinearLayout busLineDetailLayout;

	DefaultMapLayout mapLayout = null;
	/**
	 * Holds the state read back when restoring: city id, line-or-station flag, station index,
	 * search key and line info. A city id of 0 there means there is nothing to restore.
	 */
	PoiSearchParams busLineData = new PoiSearchParams();
	/**
	 * Kept in a field so the same listener can be attached again to the map layout rebuilt in
	 * onConfigurationChanged.
	 */
	GuardedOverlay mapListener = null;
	PoiMapController busLineOverlay = null;
	private RelativeLayout searchLayout;
	private ImageView searchBackView;
	private TextView searchInputView;
	private TextView busLineNameView;
	private TextView terminalView;
	private TextView stationNameView;
	private MyLocationBar myLocationBar = null;
	private TextView fromStationView;
	private TextView toStationView;
	private View rootView;

	private String searchKey;
	private Button lineDetailButton;
	private Button navButton;
	private Button nearbyButton;
	private Animation slideAnimation;
	private Button showMapButton;

	/**
	 * poiX, poiY, poiName and uid describe the selected station. Taps, applyStation and the open
	 * methods write them, and openStationDetail and the uid query read them.
	 */
	private int poiX;

	private int poiY;
	private String poiName;
	private String uid;
	
	private int cityId;
	/**
	 * True shows the whole line with the line panel. False focuses the station at poiIndex with
	 * the station panel.
	 */
	private Boolean fromBusline;

	private int poiIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here, before any view exists, so onViewCreated can draw with it and
		// onDestroyView can clear it.
		busLineOverlay = new PoiMapController();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Paired with unregister in onDestroyView. The two onEventMainThread methods handle
		// MyLocationMarker and LocationBarHideEvent.
		EventBus.getDefault().register(this);
		rootView = inflater.inflate(R.layout.page_bus_map, null);

		busMapBottom = (FrameLayout) rootView.findViewById(R.id.bus_map_bottom);
		busLineDetailLayout = (LinearLayout) busMapBottom
				.findViewById(R.id.bus_line_detail);
		busStationDetailLayout = (LinearLayout) busMapBottom
				.findViewById(R.id.bus_station_detail);

		// 添加标题栏。
		titleLayout = (RelativeLayout) rootView.findViewById(R.id.bus_map_title);
		titleLayout.setClickable(false);

		// 添加地图层。
		mapLayout = (DefaultMapLayout) rootView
				.findViewById(R.id.bus_map_defaultlayout);

		mapLayout.setNormalMode();
		searchLayout = (RelativeLayout) titleLayout.findViewById(R.id.rl_search);
		searchBackView = (ImageView) titleLayout
				.findViewById(R.id.iv_searchbox_search_back);
		searchBackView.setClickable(true);

		// Phone, street and place controls stay hidden on this page.
		rootView.findViewById(R.id.btn_poidetail_phone).setVisibility(View.GONE);
		rootView.findViewById(R.id.icon_street).setVisibility(View.GONE);

		rootView.findViewById(R.id.ll_poidetail_place_layout).setVisibility(
				View.GONE);

		myLocationBar = (MyLocationBar) rootView.findViewById(R.id.mylocationbar);
		fromStationView = (TextView) rootView.findViewById(R.id.fromstation);
		toStationView = (TextView) rootView.findViewById(R.id.tostation);

		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Posts the map status as it is at detach time on the default EventBus.
		MapStatusEvent event = new MapStatusEvent(MapStatusSourceImpl.getInstance().getMapStatus());
		EventBus.getDefault().post(event);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		MyLocationBar.clearSharedInfo();

		// Connects onViewsClick to every id listed in its @Binding annotation.
		new ActionBinding(this, view).startBinding();

		animatePanels();

		if (mapLayout != null) {
			mapLayout.setLayerVisible(true);
			// An inner-class instance, so taps can write this page's fields and busLineData
			// directly.
			mapListener = this.new BusStationTapListener();
			mapLayout.setMapViewListener(mapListener);
		}

		// Restoring reuses busLineData; a city id of 0 closes the page. A fresh start needs
		// arguments, and without them the page also closes. Both paths return before any line data
		// is read.
		if (isRestoring()) {
			if(busLineData.getCityId() == 0){
				getTask().goBack();
				return;
			}else{
				cityId = busLineData.getCityId();				
				fromBusline = busLineData.isFromBusLine();
				poiIndex = busLineData.getStationIndex();
				searchKey = busLineData.getSearchKey();
			}
		} else {

			Bundle data = getArguments();
			if (data != null) {
				restoreArguments(data);
			} else {
				getTask().goBack();
				return;
			}
		}
		
		// Expects busLineData to hold line info by now, since the method reads its name and
		// stations right away.
		refreshBusLineInfo();
				
		String strJson;
		// The string under result 12, index 0, is passed to the overlay with every line or station
		// it draws.
		strJson = (String) SearchResultFacade.getInstance().getResult(12, 0);
		
		if (fromBusline == false) {			
			selectStation(poiIndex, strJson);
		} else {
			StationGroup oneLineInfo = busLineData.getLineInfo();
			busLineOverlay.showBusLine(oneLineInfo,strJson);
			
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
		busLineOverlay.clearOverlay();
		
		rootView = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered only between onResume and onPause, so results that arrive while the page is
		// paused never reach update.
		SearchResultFacade.getInstance().addObserver(this);
	}

	@Override
	public void onPause() {

		SearchResultFacade.getInstance().removeObserver(this);
		super.onPause();
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		// Treats data as an Integer result code. The progress dialog is dismissed for every code,
		// 0 shows the last search error as a toast, 6 opens station detail, and any other code
		// does nothing more.
		Integer ret = (Integer) data;
		ProgressDialogHelper.dismissDialog();
		switch (ret) {
			case 0: {
				int errorCode = SearchResultFacade.getInstance().getLastError();
				MessageToast.show(
						getActivity(),
						SearchResultFacade.getInstance()
								.getErrorMessage(errorCode));
				break;
			}

			case 6: {
				openStationDetail();
				break;
			}
			
			default:			
				break;
		}
	}

	/**
	 * Swaps the normal bar for the my-location bar, filled from the event's marker.
	 */
	private void onEventMainThread(MyLocationMarker event) {

		if (myLocationBar != null) {
			myLocationBar.initWithData(this.getActivity(), event);

			myLocationBar.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.mynormalbar).setVisibility(View.GONE);
		}
	}

	// 隐藏我的位置栏，恢复普通栏。
	private void onEventMainThread(LocationBarHideEvent event) {
		// Also called directly by onBackPressed with a new event.
		if (myLocationBar != null) {
			myLocationBar.release();
			myLocationBar.setVisibility(View.GONE);
			rootView.findViewById(R.id.mynormalbar).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Copies each argument into both the fields and busLineData, so a later restore finds the same
	 * values. Missing keys give Bundle defaults: false, 0 or null. A city id of 0 makes a later
	 * restore close the page.
	 */
	private void restoreArguments(Bundle data) {

		if (data != null) {
			
			fromBusline = data.getBoolean("FromBusline");
			busLineData.setFromBusLine(fromBusline);
		
			cityId =  data.getInt("CityId");
			busLineData.setCityId(cityId);
			searchKey = data.getString("SearchKey");
			busLineData.setSearchKey(searchKey);
			if(fromBusline == false){
				// The station index is read only in station mode; in line mode the index in
				// busLineData stays unchanged.
				poiIndex = data.getInt("poiindex");
				busLineData.setStationIndex(poiIndex);
			}
			
		}

		// Line info is taken from the first detail group of result 12, index 1. If that result is
		// null, busLineData keeps any line info it already had.
		TransitDetail data2 = (TransitDetail) SearchResultFacade.getInstance()
				.getResult(12, 1);
		if(data2 != null){
			StationGroup oneLineInfo = data2.getDetail(0);
			busLineData.setLineInfo(oneLineInfo);
		}

	}

	@Override
	public boolean isSingleInstance() {
		// Returning false allows more than one instance of this page in the page stack.
		return false;
	}

	@Override
	public boolean onBackPressed() {
		// 如果myLocationBar已经初始化了，把myLocationBar取消掉，返回true；否则返回false;
		if (myLocationBar != null && myLocationBar.isInitialized()) {
			// Reuses the hide handler so back hides the location bar instead of leaving the page.
			onEventMainThread(new LocationBarHideEvent());
			return true;
		}
		return false;
	}

	/*
	 * 实现动画效果。
	 */
	private void animatePanels() {

		if (AppPrefs.getInstance().isAnimationEnabled()) {
			if (slideAnimation == null) {
				// Slides each panel from one of its own heights below up into place over 300 ms.
				// The animation is built once and shared by both panels.
				slideAnimation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0f,
						Animation.RELATIVE_TO_SELF, 0f,
						Animation.RELATIVE_TO_SELF, 1f,
						Animation.RELATIVE_TO_SELF, 0f);
				slideAnimation.setDuration(300);
			}
			busStationDetailLayout.startAnimation(slideAnimation);
			busLineDetailLayout.startAnimation(slideAnimation);
		}
	}
	
	private void refreshBusLineInfo(){
		StationGroup oneLineInfo = busLineData.getLineInfo();
		oneLineInfo.name.length();
		
		searchInputView = (TextView) rootView.findViewById(R.id.edittext_searchbox_search_input);
		if(searchKey!= null){
			searchInputView.setText(searchKey);
		}else{			
			// Placeholder text shown when no search key was passed.
			searchInputView.setText("搜索");			
		}
		
		busLineNameView = (TextView) rootView.findViewById(R.id.tv_busline_name);
		busLineNameView.setText(oneLineInfo.name);
		
		terminalView = (TextView) rootView.findViewById(R.id.tv_busline_terminal);
		
		// First and last entries of the station list. The list must not be empty; with a single
		// station both views show the same name.
		fromStationView.setText(oneLineInfo.getStation(0).name);
		toStationView.setText(oneLineInfo.getStation(oneLineInfo.getStations().size()-1).name);
		
		stationNameView = (TextView) rootView.findViewById(R.id.StationName);
		
		// Picks which bottom panel is visible; station mode also puts that station's name in its
		// title.
		if(fromBusline == true){
			showLineDetail();
		}else{
			showStationInfo(poiIndex);
		}
		
	}

	/**
	 * Two ids open line detail, and two ids start a detail query by uid. The back arrow leaves the
	 * page, the search box opens the search page, and the other buttons open the nearby page or
	 * route search.
	 */
	@Binding({ @Id(R.id.LinearLayout01), @Id(R.id.btn_busline_detail), @Id(R.id.TitleBar),
			@Id(R.id.btn_poidetail_showmap), @Id(R.id.iv_searchbox_search_back),
			@Id(R.id.rl_search), @Id(R.id.btn_poidetail_nearby), @Id(R.id.btn_poidetail_nav) })
	private void onViewsClick(View v) {
		switch (v.getId()) {
		case R.id.LinearLayout01:
			openLineDetail();
			break;
		case R.id.btn_busline_detail:
			openLineDetail();
			break;
		case R.id.TitleBar:
		case R.id.btn_poidetail_showmap: {
			// Cancelling the dialog runs a ResetTask. Without a cancel, the query's outcome comes
			// back through update.
			ProgressDialogHelper.showDialogWithCancel(getActivity(), null,
					"正在搜索您所需的信息...", new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							SearchRequestManager.getInstance().runCancel(
									new ResetTask());
						}
					});
			// Uses the uid that applyStation set most recently.
			SearchRequestManager.getInstance().runPoiDetail(
					new UidQueryTask(uid, null));
			break;
		}
		case R.id.iv_searchbox_search_back:
			goBack();
			break;
		case R.id.rl_search:
			TaskManagers.get().startPage(
					this.getActivity(), PoiSearchPage.class.getName());
			break;		
			
		case R.id.btn_poidetail_nearby:
			openNearby();
			break;
		case R.id.btn_poidetail_nav:
			openRouteTo();
			break;

		}
	}
	
	/**
	 * Passes poiX and poiY as they are now, which may come from a tap or from openNearby and the
	 * route methods.
	 */
	private void openStationDetail(){
		
		Bundle arg = new Bundle();
		arg.putBoolean("FromMap", true);
		arg.putString("uid", uid);
		arg.putString("poi_name", poiName);
		arg.putString("SearchKey", searchKey);
		arg.putInt("poiX", poiX);
		arg.putInt("poiY", poiY);
		arg.putInt("CityId", cityId);
		TaskManagers.get().startPage(
				this.getActivity(), BusStationDetailPage.class.getName(), arg);
	}
	
	private void openLineDetail(){
		
		Bundle arg = new Bundle();
		arg.putBoolean("FromMap", true);
		arg.putString("SearchKey", searchKey);
		TaskManagers.get().startPage(
				this.getActivity(), PoiLineDetailPage.class.getName(), arg);
	}
	
	private void openNearby() {

		StationGroup oneLineInfo = busLineData.getLineInfo();
		// Recomputes the coordinates from the station index in busLineData, replacing any tapped
		// values. For example, index 2 uses the point of the third station in the list.
		poiX = oneLineInfo.getStation(busLineData.getStationIndex()).point.x;
		poiY = oneLineInfo.getStation(busLineData.getStationIndex()).point.y;
		
		Bundle bundle = new Bundle();
		bundle.putString("NearByName", poiName);
		bundle.putInt("CenterPtX", poiX);
		bundle.putInt("CenterPtY", poiY);
		bundle.putString("wherefrom", "poipoint");
		TaskManagers.get().startPage(
				this.getActivity(), NearbyPage.class.getName(), bundle);
	}
	
	/**
	 * 打开路线搜索页
	 */
	private void openRouteFrom() {
		
		StationGroup oneLineInfo = busLineData.getLineInfo();
		poiX = oneLineInfo.getStation(busLineData.getStationIndex()).point.x;
		poiY = oneLineInfo.getStation(busLineData.getStationIndex()).point.y;
				
		// Differs from openRouteTo only in the first argument, 0 here and 1 there.
		Bundle bundle = PoiStateUtils.buildRouteParamBundle(0,
				getActivity(), poiName, poiX, poiY, cityId);
		TaskManagers.get().startPage(
				this.getActivity(), RouteSearchPage.class.getName(), bundle);
	}

	/**
	 * 打开路线搜索页
	 */
	private void openRouteTo() {
		StationGroup oneLineInfo = busLineData.getLineInfo();
		poiX = oneLineInfo.getStation(busLineData.getStationIndex()).point.x;
		poiY = oneLineInfo.getStation(busLineData.getStationIndex()).point.y;
		
		Bundle bundle = PoiStateUtils.buildRouteParamBundle(1,
				getActivity(), poiName, poiX, poiY, cityId);
		TaskManagers.get().startPage(
				this.getActivity(), RouteSearchPage.class.getName(), bundle);
	}

	/**
	 * 横竖屏切换。
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (mapLayout != null) {
			// The old map view is removed and a new one is created and attached to the activity.
			// It is placed below the title and above the bottom panel, then given the kept tap
			// listener again.
			RelativeLayout parent = (RelativeLayout) mapLayout.getParent();
			parent.removeView(mapLayout);
			mapLayout = new DefaultMapLayout(getActivity());
			mapLayout.attachActivity(getActivity());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			params.addRule(RelativeLayout.ABOVE, R.id.bus_map_bottom);
			params.addRule(RelativeLayout.BELOW, R.id.bus_map_title);
			parent.addView(mapLayout, params);
			mapLayout.setLayerVisible(true);
			mapLayout.setMapViewListener(mapListener);
		}

	}

	@Override
	public int[] getMapPadding() {

		// Four zero paddings, one for each side.
		return new int[4];
	}

	@Override
	public void onBinded() {

	}

	/**
	 * index must be a valid position in the line's station list, or getStation is given an
	 * out-of-range position.
	 */
	private void showStationInfo(int index) {
		busStationDetailLayout.setVisibility(View.VISIBLE);
		busLineDetailLayout.setVisibility(View.GONE);
		TextView stationTv = (TextView) busStationDetailLayout
				.findViewById(R.id.tv_poidetail_itemtitle);
		if (stationTv != null) {
			StationGroup oneLineInfo = busLineData.getLineInfo();
			stationTv.setText(oneLineInfo.getStation(index).name);
		}
	}

	private void showLineDetail() {
		busStationDetailLayout.setVisibility(View.GONE);
		busLineDetailLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Handles map taps. Only default objects of the station layer change the selection.
	 */
	private class BusStationTapListener extends GuardedOverlay {

		@Override
		public void onIndoorWaterPoiClick(List<MapOverlayItem2> mapItems) {

		}

		@Override
		protected void handleMarkerObject(MapOverlayItem2 mapItem) {

		}

		@Override
		protected void handleDefaultObject(MapOverlayItem2 overlayItem) {
			// 23：公交站点图层
			if (overlayItem.type == 23) {
				handleStationTap(overlayItem);
			} else {
				// Taps on any other layer type keep the base class handling.
				super.handleDefaultObject(overlayItem);
			}
		}

		// 点击公交站点时，更新选中的站点。
		private void handleStationTap(MapOverlayItem2 overlayItem) {

			// A new Point is built from the tapped location and used for the marker.
			Point ptA = new Point();
			ptA.x = overlayItem.location.x;
			ptA.y = overlayItem.location.y;			
						
			poiX = overlayItem.location.x;
			poiY = overlayItem.location.y;
			// Switches busLineData to station mode with the tapped index, so a later restore
			// reopens on this station. The fromBusline and poiIndex fields are left unchanged.
			busLineData.setFromBusLine(false);
			busLineData.setStationIndex(overlayItem.index);
			
			String strJson = (String) SearchResultFacade.getInstance()
					.getResult(12, 0);
			StationGroup oneLineInfo = busLineData.getLineInfo();
			if (oneLineInfo != null) {
				applyStation(oneLineInfo, overlayItem.index, ptA, strJson);
				showStationInfo(overlayItem.index);
			}

		}
	}
	
	private void selectStation(int stationIndex, String strJson) {
			
		// The index is stored before drawing, so the nearby and route methods later read this same
		// station.
		busLineData.setStationIndex(stationIndex);
		StationGroup oneLineInfo = busLineData.getLineInfo();
		
		if (oneLineInfo != null) {
			// Unlike a tap, the marker here goes at the station's own point from the line data.
			Point ptA = oneLineInfo.getStation(stationIndex).point;
			applyStation(oneLineInfo, stationIndex, ptA, strJson);
		}

	}

	/**
	 * This sets poiName and uid, which the detail query, nearby page and route pages read
	 * afterwards. Each call replaces the previous marker through busLineOverlay.
	 */
	private void applyStation(StationGroup oneLineInfo, int index, Point point,
			String strJson) {

		// The marker uses a fixed drawable. The station and the JSON string are then passed to
		// showStation to draw the station itself.
		busLineOverlay.addMarker(point,	getResources().getDrawable(R.drawable.nav_turn_via_1_s));		
				
		StationPoint curStation= oneLineInfo.getStation(index);
		this.poiName = curStation.name;
		this.uid = curStation.uid;
		busLineOverlay.showStation(oneLineInfo.getStation(index),strJson);
	}

}
