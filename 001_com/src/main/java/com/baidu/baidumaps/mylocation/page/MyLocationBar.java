/*
 * Runs the bar shown for a chosen map location. initWithData must run first: it registers on
 * EventBus, listens for location updates to show accuracy, starts the address lookup through
 * MyLocationAddressResolver, and, for a MyLocationItem, watches map gestures.
 * onDetachedFromWindow, reached directly or through release, undoes all of this. Lookup results
 * and promote page events reach the views through LocationHandler, which fills or swaps the
 * address line and the promote list. Map taps, scrolls and an optional timer post
 * LocationBarHideEvent so whoever owns the bar can hide it.
 */
package com.baidu.baidumaps.mylocation.page;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.mylocation.model.LocationBarHideEvent;
import com.baidu.baidumaps.mylocation.model.LocationTouchEvent;
import com.baidu.baidumaps.mylocation.model.MapPoiItem;
import com.baidu.baidumaps.mylocation.model.MyLocationItem;
import com.baidu.baidumaps.mylocation.model.MyLocationMarker;
import com.baidu.baidumaps.mylocation.notify.MyLocationAddressResolver;
import com.baidu.baidumaps.nearby.NearbyPage;
import com.baidu.baidumaps.promote.PromoteListView;
import com.baidu.baidumaps.promote.manager.FirstPageId;
import com.baidu.baidumaps.promote.manager.SecondPageId;
import com.baidu.baidumaps.route.page.RouteSearchPage;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.mapview.MapViewManager;
import com.baidu.mapframework.location.LocationListener2;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.platform.comapi.statistics.StatisticsManager;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class MyLocationBar extends RelativeLayout implements View.OnClickListener {

	/**
	 * Set by setSharedInfo; clearSharedInfo posts it on EventBus once and then drops it, so a
	 * second clear posts nothing.
	 */
	private static MyLocationMarker sharedInfo = null;
	/**
	 * True while the bar is pinned to the device's own location: set when initWithData gets a
	 * MyLocationItem, cleared by any map tap or scroll and on detach. It is static, so every
	 * caller of isLocationFixed sees the state of the last bar that changed it.
	 */
	private static boolean locationFixed = false;
	private boolean initialized = false;
	/**
	 * Starts true, so once the bar is unpinned a map tap or scroll posts a hide request unless
	 * setHidden(false) was called.
	 */
	private boolean hidden = true;
	/**
	 * Zero means no auto-hide; setHideDelay stores the delay in milliseconds.
	 */
	private int hideDelayMs = 0;
	private GestureDetector.SimpleOnGestureListener gestureListener;
	private Timer hideTimer = null;
	private TimerTask hideTask = null;

	private MyLocationAddressResolver nearbyController;
	private Handler nearbyHandler;
	private Context appContext;
	private AccuracyLocationListener locationListener = new AccuracyLocationListener();
	private String locName;
	private int locX;
	private int locY;
	private TextView accuracyView;
	
	public static synchronized void setSharedInfo(MyLocationMarker info) {
		sharedInfo = info;
	}
	
	public static synchronized void clearSharedInfo() {
		if (sharedInfo != null) {
			EventBus.getDefault().post(sharedInfo);
			sharedInfo = null;
		}
	}
	
	public static synchronized boolean isLocationFixed() {
		return locationFixed;
	}

	private static synchronized void setLocationFixed(boolean isFixed) {
		locationFixed = isFixed;
	}

	public MyLocationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Runs only once per attach: the initialized flag turns later calls into no-ops until
	 * onDetachedFromWindow resets it. setHideDelay must be called before this, because the hide
	 * timer is started only here.
	 */
	public void initWithData(final Context context, MapPoiItem data) {
		if (!initialized) {
			locName = data.getTitle();
			locX = data.getPointY();
			locY = data.getPointX();
			EventBus.getDefault().register(this);
			if (data instanceof MyLocationItem) {
				MyLocationBar.setLocationFixed(true);
				gestureListener = new GestureListener();
				MapViewManager.getInstance().getMapView().addGestureListener(gestureListener);
			} else {
				MyLocationBar.setLocationFixed(false);
				gestureListener = null;
			}
			initialized = true;
			StatisticsManager.getInstance().sendStatAction("Mylocmenu_show");
			if (hideDelayMs > 0)
				startHideTimer();
			bindClickListeners(context, data);
			// Shows the last known accuracy at once instead of waiting for the first update to
			// reach locationListener.
			LocationManager2.LocationInfo curLocation = LocationManager2.getInstance()
					.getLocation((LocationListener2.CoordType) null);
			if (curLocation != null) {
				updateAccuracy(curLocation);
			}
			LocationManager2.getInstance().addListener(locationListener);
			appContext = context;
			// The handler is built before resolveAddress and passed to the resolver, so the lookup
			// has somewhere to report back to.
			nearbyHandler = new LocationHandler(this);
			nearbyController = new MyLocationAddressResolver(nearbyHandler);
			nearbyController.resolveAddress(data.getPointY(), data.getPointX());
			PromoteListView text = (PromoteListView) findViewById(R.id.ll_promote);
			text.showPage(context, 1);
		}
	}
	
	public void release() {
		onDetachedFromWindow();
	}
	
	public boolean isInitialized() {
		return initialized;
	}
	
	public void setHidden(boolean isHide) {
		hidden = isHide;
	}
	
	/**
	 * Only 2 to 99 seconds are accepted: 5 becomes 5000 ms, while 1 or 100 leaves the previous
	 * delay in place.
	 */
	public void setHideDelay(int lifeSeconds) {
		if (lifeSeconds > 1 && lifeSeconds < 100)
			hideDelayMs = lifeSeconds * 1000;
	}

	@Override
	public void onClick(View v) {
		StatisticsManager.getInstance().sendStatAction("Mylocmenu_click");
		switch (v.getId()) {
		case R.id.rl_content:
			// Hands the stored title and coordinates to the detail page under the keys title, LocX
			// and LocY.
			Bundle arg = new Bundle();
			arg.putString("title", locName);
			arg.putInt("LocX", locX);
			arg.putInt("LocY", locY);
			TaskManagers.get().startPage(appContext,
					MyLocationDetailPage.class.getName(), arg);
			break;
		case R.id.btn_search:
			StatisticsManager.getInstance().sendStatAction("ml_near_search");
			openNearbySearch();
			break;
		case R.id.btn_go:
			StatisticsManager.getInstance().sendStatAction("ml_detail_route");
			openRouteSearch();
			break;
		case R.id.tv_exit:
			EventBus.getDefault().post(new LocationBarHideEvent());
			break;
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		// Cancelling first stops the timer thread from posting a hide event after teardown.
		if (hideTask != null) {
			cancelHideTimer();
		}
		
		// The flag makes teardown run once, so release followed by the system's own detach does
		// not unregister or clear twice.
		if (initialized) {
			initialized = false;
			
			EventBus.getDefault().unregister(this);
			LocationManager2.getInstance().removeListener(locationListener);
			if (gestureListener != null) {
				MapViewManager.getInstance().getMapView().removeGestureListener(gestureListener);
				gestureListener = null;
			}
			nearbyController.clear();
			nearbyController = null;
			// Clearing the static flag means a later bar starts unpinned until its own
			// initWithData runs.
			MyLocationBar.setLocationFixed(false);
			appContext = null;
			nearbyHandler = null;
		}
	}
	
	private void bindClickListeners(Context context, MapPoiItem data) {
		findViewById(R.id.rl_content).setOnClickListener(this);
		findViewById(R.id.tv_exit).setOnClickListener(this);
		findViewById(R.id.btn_go).setOnClickListener(this);
		findViewById(R.id.btn_search).setOnClickListener(this);
		accuracyView = (TextView) findViewById(R.id.txt_mylocation_accuracy);
	}
	
	/**
	 * Posts a hide request only when the bar is unpinned and hidden is true; GestureListener calls
	 * this directly, right after clearing the pinned flag.
	 */
	private void onEventMainThread(MotionEvent event) {
		if (!isLocationFixed() && hidden) {
			EventBus.getDefault().post(new LocationBarHideEvent());
		}
	}
	
	/**
	 * A page id of 1 from FirstPageId shows the address line, and from SecondPageId shows the
	 * promote list; both go through nearbyHandler, which performs the swap.
	 */
	private void onEventMainThread(FirstPageId event) {
		if (event.getPageId() == 1) {
			nearbyHandler.sendEmptyMessage(MessageCodes.SHOW_LOCATION);
		}
	}
	
	private void onEventMainThread(SecondPageId event) {
		if (event.getPageId() == 1) {
			nearbyHandler.sendEmptyMessage(MessageCodes.SHOW_PROMOTE);
		}
	}
	
	private void openRouteSearch() {
		TaskManagers.get().startPage(appContext,
				RouteSearchPage.class.getName());
	}
	
	private void openNearbySearch() {
		Bundle arg = new Bundle();
		arg.putString("NearByName", "我的位置");
		arg.putInt("CenterPtX", locX);
		arg.putInt("CenterPtY", locY);
		arg.putString("wherefrom", "poipoint");
		TaskManagers.get().startPage(appContext, NearbyPage.class.getName(), arg);
	}
	
	 /**
	  * Added to the map view only for a MyLocationItem. Both callbacks return false, so the map
	  * still handles the gesture itself.
	  */
	 class GestureListener extends GestureDetector.SimpleOnGestureListener {
		 
		 @Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			setLocationFixed(false);
			onEventMainThread(e);
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			setLocationFixed(false);
			// A scroll also posts a LocationTouchEvent carrying the gesture's first event before
			// the hide check.
			EventBus.getDefault().post(new LocationTouchEvent(e1));
			onEventMainThread(e1);
			return false;
		}
	 };
	 
	 public static class MessageCodes {
			public static final int SHOW_PROMOTE = 20;
			public static final int SHOW_LOCATION = 21;
	 }
	 
	 /**
	  * Holds the bar weakly, so a message still queued after the bar is gone is dropped instead of
	  * keeping the view alive.
	  */
	 private static class LocationHandler extends Handler {
		 private WeakReference<MyLocationBar> activity;
		 LocationHandler(MyLocationBar bar) {
			 this.activity = new WeakReference<MyLocationBar>(bar);
		 }
		 @Override
		public void handleMessage(Message msg) {
			 MyLocationBar bar = activity.get();
			 if (bar == null) {
				 return;
			 }
			 // 0: address resolved, 1: address lookup failed
			 switch (msg.what) {
			 case 0:
				 Bundle data = msg.getData();
				 String location = data.getString("address");
				 TextView view = (TextView) bar.findViewById(R.id.tv_location);
				 view.setText(location);
				 break;
			 case 1:
				 TextView view2 = (TextView) bar.findViewById(R.id.tv_location);
				 view2.setText("暂时无法查询到地点");
				 break;
			 // Codes 20 and 21 each show one of the address line and the promote list and hide the
			 // other.
			 case MessageCodes.SHOW_PROMOTE:
				 bar.findViewById(R.id.tv_location).setVisibility(View.GONE);
				 bar.findViewById(R.id.ll_promote).setVisibility(View.VISIBLE);
				 break;
			 case MessageCodes.SHOW_LOCATION:
				 bar.findViewById(R.id.tv_location).setVisibility(View.VISIBLE);
				 bar.findViewById(R.id.ll_promote).setVisibility(View.GONE);
				 break;
			 }
		}
	 }
	 
	/**
	 * Timer(true) runs on a daemon thread, so it does not keep the process alive. The task fires
	 * once after hideDelayMs and posts from that thread; it skips the post if the bar was already
	 * torn down.
	 */
	private void startHideTimer() {
		hideTask = new TimerTask() {
			@Override
			public void run() {
				if (initialized && hideTask != null)
					EventBus.getDefault().post(new LocationBarHideEvent());
			}
		};
		hideTimer = new Timer(true);
		hideTimer.schedule(hideTask, hideDelayMs);
	}
	
	/**
	 * Cancels both the task and the timer thread and nulls them, so the next startHideTimer builds
	 * fresh ones.
	 */
	private void cancelHideTimer() {
		if (hideTask != null) {
			hideTask.cancel();
			hideTask = null;
			hideTimer.cancel();
			hideTimer = null;
		}
	}
	
	private class AccuracyLocationListener implements LocationListener2 {

		@Override
		public void onLocationChanged(LocationManager2.LocationInfo locData) {
			if (locData != null) {
				updateAccuracy(locData);
			}
		}

		@Override
		public LocationListener2.CoordType getCoordType() {
			return LocationListener2.CoordType.CoordType_BD09;
		}
	}
	
	/**
	 * A radius of zero or less leaves the old text in place; 1000 or more uses the kilometre
	 * string with the raw radius.
	 */
	private void updateAccuracy(LocationManager2.LocationInfo locData) {
		if (accuracyView != null) {
			int radius = (int) locData.radius;
			if (radius > 0) {
				if (radius >= 1000) {
					String text = getResources().getString(
							R.string.mylocation_accuracy_one_kilometre, radius);
					accuracyView.setText(text);
				} else {
					// round down to a multiple of 5
					int mod = radius % 5;
					// For example, 37 gives mod 2 and shows 35, and any radius under 5 shows 0.
					radius -= mod;
					String text = getResources().getString(
							R.string.mylocation_accuracy, radius);
					accuracyView.setText(text);
				}
			}
		}
	}
}
