/*
 * Displays the shared map with a "here" marker at its current centre, a bubble over that marker,
 * and a title taken from the "name" argument when one is given. initViews borrows the global map
 * view from MapViewManager, saves its status, adjusts gestures and map config, and then places the
 * marker and bubble. While the page is resumed it is registered with EventBus, so overlay taps
 * arrive as IndexedPoint events and toggle the bubble. onDestroyView reverses the setup: it
 * restores the saved map status, clears the config and touch listener, and detaches the bubble and
 * the content view.
 */
package com.baidu.components.street.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.BaiduMap.fute.R;
import com.baidu.components.street.listener.StreetMapListener;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.common.overlay.item.IndexedPoint;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.common.mapview.BubbleView;
import com.baidu.mapframework.common.mapview.MapMode;
import com.baidu.mapframework.common.mapview.MapTapOverlay;
import com.baidu.mapframework.common.mapview.MapViewManager;
import com.baidu.mapframework.widget.TitleBar;
import com.baidu.platform.comapi.geo.GeoPoint;
import com.baidu.platform.comapi.map.MapController;
import com.baidu.platform.comapi.map.MapGLSurfaceView;
import com.baidu.platform.comapi.map.MapOverlayItem;
import com.baidu.platform.comapi.map.MapConfig;
import com.baidu.platform.comapi.map.MapStatus;

import de.greenrobot.event.EventBus;

/**
 * 此类描述的是:街景地图页面
 */
@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class StreetscapeViewMapPage extends BasePage implements TitleBar.TitleBarListener {


	/**
	 * Inflated once and kept across view recreations; onDestroyView detaches it from its parent so
	 * the same instance can be returned again.
	 */
	private FrameLayout contentView;

	private MapGLSurfaceView mapView;
	private TitleBar titleBar;
	/**
	 * Map status captured when the page opens; onDestroyView writes it back, so the pan and zoom
	 * made here do not leak to the next page.
	 */
	private MapStatus mapCenter = null;
	private BubbleView bubbleView;
	private MapOverlayItem nowPositionMarker;
	private MapController mapController;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container != null) {
			container.setClickable(false);
		}
		
		// Later onCreateView calls return the cached view, which only works because onDestroyView
		// removed it from its previous parent.
		if (contentView == null) {
			contentView = (FrameLayout) inflater.inflate(
					R.layout.page_streetscape_viewmap, container, false);
		}
		return contentView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initViews();
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Paired with the register call in onResume, so IndexedPoint events are delivered only
		// while the page is in the foreground.
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
	}
	
	private void initViews() {
		titleBar = (TitleBar) contentView.findViewById(R.id.title_bar);
		titleBar.setRightVisible(false);
		titleBar.setTitleBarListener(this);
		Bundle bundle = getArguments();
		if ((bundle != null) && bundle.containsKey("name")){
			titleBar.setTitle(bundle.getString("name"));
		}
		// The map view is a shared singleton, so every setting changed below stays in effect for
		// other pages unless onDestroyView resets it.
		mapView = MapViewManager.getInstance().getMapView();
		mapCenter = mapView.getMapStatus();
		mapController = mapView.getMapController();
		boolean is3DSet = AppPrefs.getInstance().is3DEnabled();
		mapController.set3DGestureEnabled(is3DSet);
		mapController.setMapConfig(new StreetMapListener());
		mapController.setRotationEnabled(false);
		mapView.setLongClickable(true);
		
		// The GeoPoint constructor receives the status's Y coordinate first and then X.
		GeoPoint geoPt = new GeoPoint(mapCenter.centerPtY, mapCenter.centerPtX);
		nowPositionMarker = new MapOverlayItem(geoPt, "", "");
		nowPositionMarker.setMarker(getResources().getDrawable(
				R.drawable.streetscape_icon_here));
		// Clearing first removes items that other pages left on the shared tap overlay before the
		// marker is added.
		MapTapOverlay.getInstance().clear();
		MapTapOverlay.getInstance().addItem(nowPositionMarker);
		MapTapOverlay.getInstance().show();
		
		bubbleView = new BubbleView();
		bubbleView.setButtonsVisible(false);
		contentView.addView(bubbleView.getView(),bubbleView.getLayoutParams());
		bubbleView.show(nowPositionMarker.getPoint(),
				getResources().getString(R.string.streetscape_now_position),
				null, 45, false, null, MapMode.DEFAULT);
		
	}

	@Override
	public void onDestroyView(){
		MapTapOverlay.getInstance().hide();
		// Returns the map to the status saved in initViews.
		mapView.setMapStatus(mapCenter);
		mapController.setMapConfig((MapConfig)null);
		mapView.setOnTouchListener(null);
		bubbleView.hide();
		contentView.removeView(bubbleView.getView());
		bubbleView = null;
		mapView = null;
		((ViewGroup)contentView.getParent()).removeView(contentView);
		super.onDestroyView();
	}
	
	/**
	 * EventBus handler: it looks up the tapped overlay item by the event index and reacts only
	 * when that item is the marker, hiding the bubble if it is shown and showing it again
	 * otherwise.
	 */
	private void onEventMainThread(IndexedPoint clickedEvent) {
		if(nowPositionMarker.equals(MapTapOverlay.getInstance()
				.getItem(clickedEvent.index))){
			if(bubbleView.isPopupShown()){
				bubbleView.hide();
			}else{
				
			bubbleView.show(nowPositionMarker.getPoint(),
					getResources().getString(R.string.streetscape_now_position),
					null, 45, false, null, MapMode.DEFAULT);
			}
		}
		
	}

	@Override
	public void onLeftClick(View view) {
		// The title bar's left button leaves the page, which then runs onDestroyView.
		goBack();
		
	}

	@Override
	public void onRightClick(View view) {
		
	}
	
}
