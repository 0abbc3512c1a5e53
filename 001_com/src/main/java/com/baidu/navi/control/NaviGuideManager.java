/*
 * Coordinates the guidance screen. attach copies the activity's panels by id and registers this
 * singleton as every NaviSession listener it implements; engine callbacks then become Bundles
 * pushed to those panels. A lookup that finds no panel gets an inert one, so callers never check
 * for null. A main-looper handler runs the delayed jobs (assist hide, GPS hint, the ten-minute
 * day/night check) and forwards any other message to NaviSession. detach clears the handler and
 * releases the panels, while node counts and location live in static NaviState fields read
 * elsewhere.
 */
package com.baidu.navi.control;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.baidu.BaiduMap.fute.R;
import com.baidu.mapframework.common.mapview.BubbleView;
import com.baidu.mapframework.common.mapview.MapMode;
import com.baidu.navi.AppPaths;
import com.baidu.navi.NaviBundles;
import com.baidu.navi.NaviSession;
import com.baidu.navi.bundle.RasterBundle;
import com.baidu.navi.bundle.RoadNameBundle;
import com.baidu.navi.bundle.RouteSummaryBundle;
import com.baidu.navi.util.Logger;
import com.baidu.navi.util.NaviSettings;
import com.baidu.navi.util.SunTimeCalculator;
import com.baidu.navi.view.BaseNaviView;
import com.baidu.navi.view.CurrentRoadView;
import com.baidu.navi.view.FullViewButtonView;
import com.baidu.navi.view.LocCarView;
import com.baidu.navi.view.PreNextView;
import com.baidu.platform.comapi.geo.GeoPoint;

import java.util.Calendar;
import java.util.List;

/**
 * Hub of the guidance screen: holds the panels of NaviActivity by id, turns engine messages into
 * panel updates (through NaviSession's listeners) and keeps the screen-wide state in NaviState.
 */
public class NaviGuideManager implements NaviSession.NaviStateListener, NaviSession.RouteMsgListener,
		NaviSession.GuideListener, NaviSession.AssistInfoListener, NaviSession.DataListener,
		NaviSession.RasterListener, NaviSession.SoundListener {
	private static final String TAG = "NaviGuideManager";
	/** Panel ids used with getPanelById. */
	public static final int PANEL_GUIDE = 1, PANEL_ROAD = 2, PANEL_LANE = 3, PANEL_ASSIST = 4, PANEL_MORE_MENU = 5,
			PANEL_ZOOM = 7, PANEL_FULL_VIEW = 8, PANEL_LOC_CAR = 9, PANEL_PRE_NEXT = 10, PANEL_GPS = 11,
			PANEL_START = 13, PANEL_QUIT = 14, PANEL_RASTER = 15, PANEL_HUD = 16, PANEL_SPEED = 17,
			PANEL_NEARBY = 18, PANEL_MORE = 21;
	/**
	 * MSG_ASSIST_HIDE carries the assist type and speed in arg1 and arg2, and handleMessage sends
	 * update type 3, the same bundle onAssistStop builds.
	 */
	private static final int MSG_ASSIST_HIDE = 265486339, MSG_DAY_NIGHT = 100;

	/** Screen-wide state of the running guidance. */
	public static class NaviState {
		/**
		 * Static, so the values outlive any one activity and are read without an instance.
		 */
		public static boolean gpsOverride, gpsEnabled, gpsIgnored, displayStyleFlag, dayNightChecked, navQuited,
				viaPointsOk;
		public static int interactionState, nodeIndex, nodeCount, poiIndex;
		/** Epoch ms when the last guidance started. */
		public static long lastStartTime;

		public static class CurrentLocation {
			public static double longitude, latitude;
		}
	}

	/**
	 * Created on the first getInstance call and kept afterwards; attach and detach rebind it to
	 * each activity.
	 */
	private static NaviGuideManager instance;
	public BubbleView bubbleView;
	/**
	 * Filled by attach and emptied by detach; the keys are the PANEL_ ids.
	 */
	private final SparseArray<BaseNaviView> panels = new SparseArray<BaseNaviView>();
	private Activity activity;
	/**
	 * Set only by setLocation. While it is false, checkDayNight uses a fixed fallback position.
	 */
	private boolean hasLocation;

	/**
	 * Bound to the main looper, so panel changes made from delayed messages run on the UI thread.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_ASSIST_HIDE) {
				update(PANEL_ASSIST, assistBundle(3, msg.arg1, msg.arg2));
			} else if (msg.what == 0 || msg.what == 1) {
				// A what of 0 or 1 shows the GPS hint panel; setLocation hides it again once a fix
				// arrives.
				getPanelById(PANEL_GPS).show();
			} else if (msg.what == MSG_DAY_NIGHT) {
				checkDayNight();
				// Re-arming after each check repeats it every ten minutes until stopDayNightTimer
				// removes the message.
				sendEmptyMessageDelayed(MSG_DAY_NIGHT, 10 * 60 * 1000);
			} else if (!NaviSession.getInstance().dispatchMessage(msg)) {
				Logger.debug(TAG, "unhandled message " + msg.what);
			}
		}
	};

	public static NaviGuideManager getInstance() {
		if (instance == null) {
			instance = new NaviGuideManager();
		}
		return instance;
	}

	/** Called by NaviActivity once its panels exist; hooks this hub to the session. */
	public void attach(Activity activity, SparseArray<BaseNaviView> views) {
		this.activity = activity;
		// Clearing first drops the panels of an earlier activity. Copying the entries means later
		// changes to views do not reach this map.
		panels.clear();
		for (int i = 0; i < views.size(); i++) {
			panels.put(views.keyAt(i), views.valueAt(i));
		}
		NaviSession s = NaviSession.getInstance();
		// Registers this hub for all seven listener kinds the class implements.
		s.setNaviStateListener(this);
		s.setRouteMsgListener(this);
		s.setGuideListener(this);
		s.setAssistInfoListener(this);
		s.setDataListener(this);
		s.setRasterListener(this);
		s.setSoundListener(this);
		// Clears the quit flag that exitNavi sets; it stays true from exitNavi until the next
		// attach.
		NaviState.navQuited = false;
	}

	public void detach() {
		// Passing null removes every pending message and callback, including the day/night timer
		// and hideMore, before the panels are released.
		handler.removeCallbacksAndMessages(null);
		for (int i = 0; i < panels.size(); i++) {
			panels.valueAt(i).release();
		}
		panels.clear();
		activity = null;
		bubbleView = null;
	}

	/** Returns the panel, or an inert one when the screen has none under that id. */
	public BaseNaviView getPanelById(int id) {
		BaseNaviView v = panels.get(id);
		// Example: on a screen without PANEL_HUD, getPanelById(PANEL_HUD).update(b) does nothing.
		return v != null ? v : EMPTY;
	}

	/**
	 * Shared by every lookup that misses; its update and release do nothing.
	 */
	private static final BaseNaviView EMPTY = new BaseNaviView() {
		public void initView(android.content.Context c, android.view.View v) {
		}

		public void update(Bundle b) {
		}

		public void release() {
		}
	};

	private void update(int id, Bundle b) {
		// The builders can return null when there is no data, and the panel then keeps its current
		// content.
		if (b != null) {
			getPanelById(id).update(b);
		}
	}

	private static Bundle assistBundle(int updateType, int assistType, int speed) {
		Bundle b = new Bundle();
		b.putInt("updatetype", updateType);
		b.putInt("assisttype", assistType);
		b.putInt("speed", speed);
		return b;
	}

	/** Shows the panels that belong to the current map state and hides the others. */
	public void refreshPanelsForMode() {
		String state = BaseMapStateMachine.getInstance().getCurBaseMapViewState();
		// The labels are the state names that BaseMapStateMachine reports. Putting the constant
		// first makes a null state count as neither.
		boolean nodeView = "分段浏览页".equals(state), selectPoint = "地图选点".equals(state);
		boolean navi = NaviSession.getInstance().isNavigating();
		// Example: in node view while navigating, pre/next and zoom are shown. Guide, road, start,
		// full view and the more menu are hidden, and start stays hidden because navigation is
		// running.
		setShown(PANEL_PRE_NEXT, nodeView);
		setShown(PANEL_GUIDE, navi && !nodeView && !selectPoint);
		setShown(PANEL_ROAD, navi && !nodeView && !selectPoint);
		setShown(PANEL_START, !navi && !selectPoint);
		setShown(PANEL_ZOOM, !selectPoint);
		setShown(PANEL_FULL_VIEW, !nodeView && !selectPoint);
		setShown(PANEL_MORE, !selectPoint);
		if (nodeView || selectPoint) {
			getPanelById(PANEL_MORE_MENU).hide();
		}
	}

	private void setShown(int id, boolean shown) {
		if (shown) {
			getPanelById(id).show();
		} else {
			getPanelById(id).hide();
		}
	}

	public void setTurnIcon(int resId) {
		// Reads panels directly rather than using getPanelById, because the inert panel is not a
		// LocCarView. The instanceof test also skips screens that lack this panel.
		BaseNaviView v = panels.get(PANEL_LOC_CAR);
		if (v instanceof LocCarView) {
			((LocCarView) v).setButtonImage(resId);
		}
	}

	public void setFullViewIcon(int resId) {
		BaseNaviView v = panels.get(PANEL_FULL_VIEW);
		if (v instanceof FullViewButtonView) {
			((FullViewButtonView) v).setIconResource(resId);
		}
	}

	/** In node view before guidance starts, the prev/next bar also offers the start button. */
	public void setOverviewEnabled(boolean enabled) {
		setShown(PANEL_START, enabled);
	}

	public void setLightBarVisible(boolean visible) {
		setShown(PANEL_NEARBY, visible);
	}

	/** Shows the first POI of the list in the bubble, or hides the bubble (null list). */
	public void showPoiBubbles(List<?> pois, boolean animate) {
		if (bubbleView == null) {
			return;
		}
		// A first item that is not a Bundle counts as an empty list and hides the bubble. Only the
		// first entry is ever shown.
		if (pois == null || pois.isEmpty() || !(pois.get(0) instanceof Bundle)) {
			bubbleView.hide();
			return;
		}
		Bundle poi = (Bundle) pois.get(0);
		// GeoPoint is built with y first and then x, so the bundle's y is passed before x.
		bubbleView.show(new GeoPoint(poi.getInt("y"), poi.getInt("x")), poi.getString("name"), null, 5, false, null,
				MapMode.NORMAL);
	}

	public void sendWhat(int what) {
		handler.sendEmptyMessage(what);
	}

	/** A GPS fix (WGS84 degrees) arrived; hides the "waiting for GPS" hint. */
	public void setLocation(double longitude, double latitude, boolean located) {
		// The coordinates are stored even without a fix; hasLocation records whether they can be
		// used.
		NaviState.CurrentLocation.longitude = longitude;
		NaviState.CurrentLocation.latitude = latitude;
		hasLocation = located;
		if (located) {
			getPanelById(PANEL_GPS).hide();
		}
	}

	public boolean hasLocation() {
		return hasLocation;
	}

	/** Plans the route again with the given mode (2/4/8/32) and locate mode. */
	public void setNaviParams(int routeMode, int locateMode, boolean startNow) {
		// Marks calculating before asking for a route. The route callbacks clear it: routeReady,
		// the failure branch of C, and D to F.
		NaviSession.getInstance().setCalculating(true);
		NaviSession.getInstance().calcRoute(routeMode, locateMode);
		if (startNow) {
			// startNavi is called as soon as calcRoute returns, without waiting for a route
			// callback.
			NaviSession.getInstance().startNavi();
		}
	}

	public void exitNavi() {
		NaviState.navQuited = true;
		NaviSession.getInstance().stopNavi();
		NaviSession.getInstance().setNavigating(false);
		stopDayNightTimer();
		// activity is null after detach, and finishing is then skipped.
		if (activity != null) {
			activity.finish();
		}
	}

	public String getStartName() {
		return NaviSession.getInstance().getStartName();
	}

	public String getEndName() {
		return NaviSession.getInstance().getEndName();
	}

	/** Day style (2) between sunrise and sunset at the current position, night style (3) otherwise. */
	public void checkDayNight() {
		// Returns early when no activity is attached, or when the day/night setting is anything
		// other than 0.
		if (activity == null || NaviSettings.getDayAndNightMode(activity) != 0) {
			return;
		}
		double lat = NaviState.CurrentLocation.latitude, lon = NaviState.CurrentLocation.longitude;
		if (!hasLocation) {
			lat = 39.9;
			lon = 116.4;
		}
		SunTimeCalculator.SunTimes t = SunTimeCalculator.getInstance().calculateSunTimes(lat, lon);
		Calendar c = Calendar.getInstance();
		// Times are compared as minutes since midnight. Example: sunrise at 5:30 gives 330 and
		// sunset at 19:10 gives 1150. At 19:10 now is 1150, which is not below the sunset value,
		// so night style 3 is chosen.
		int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		boolean day = now >= t.getSunriseHour() * 60 + t.getSunriseMinute()
				&& now < t.getSunsetHour() * 60 + t.getSunsetMinute();
		NavEngine.getInstance().setStyleMode(day ? 2 : 3);
	}

	public void startDayNightTimer() {
		// Removing first keeps a single pending check even if this method is called twice.
		handler.removeMessages(MSG_DAY_NIGHT);
		handler.sendEmptyMessageDelayed(MSG_DAY_NIGHT, 10 * 60 * 1000);
	}

	public void stopDayNightTimer() {
		handler.removeMessages(MSG_DAY_NIGHT);
	}

	/** Nearby search of the keyword (here: around the car, else around the map centre); results come back as POI bubbles. */
	public void searchArea(String keyword, boolean here) {
		// interactionState 1 means a search around the car, and 2 a search around the map centre.
		NaviState.interactionState = here ? 1 : 2;
		Logger.info(TAG, "searchArea " + keyword + " here=" + here);
		BaseMapStateMachine.getInstance().setLayerVisible(true);
		getPanelById(PANEL_NEARBY).show();
	}

	/** Moves to the previous (-3) or next (-2) route node and shows it in the bubble. */
	public void showNodeBubble(int option) {
		Bundle node = NavEngine.getInstance().naviNodePreNext(option, NaviState.nodeIndex);
		if (node == null) {
			return;
		}
		// When the engine's bundle has no index, one is derived: option -2 gives nodeIndex + 1 and
		// any other option gives nodeIndex - 1. Example: nodeIndex 4 with option -3 gives 3.
		int index = node.getInt("index", NaviState.nodeIndex + (option == -2 ? 1 : -1));
		BaseNaviView v = panels.get(PANEL_PRE_NEXT);
		if (v instanceof PreNextView) {
			((PreNextView) v).updateIndex(index);
		}
		NaviMapManager.getInstance().showPopup(true, node.getString("name"), node.getInt("x"), node.getInt("y"),
				null, false, false);
	}

	/** Track-replay interval tip on the road bar. */
	public void setRoadName(String name) {
		BaseNaviView v = panels.get(PANEL_ROAD);
		if (v instanceof CurrentRoadView) {
			((CurrentRoadView) v).setGpsTrackTip(name);
		}
	}

	private final Runnable hideMore = new Runnable() {
		public void run() {
			getPanelById(PANEL_MORE_MENU).hide();
		}
	};

	public void scheduleHideMore() {
		// Restarts the five-second countdown, so repeated calls keep the menu open until five
		// seconds after the last one.
		handler.removeCallbacks(hideMore);
		handler.postDelayed(hideMore, 5000);
	}

	public void hideMapToolbar() {
		getPanelById(PANEL_ZOOM).hide();
	}

	// ---- session listeners ----
	public void onNaviStart(NaviSession s) {
		startDayNightTimer();
	}

	public void onNaviStartWithState(NaviSession s, boolean success) {
		// Calculation is over either way. Navigating follows success, and the panels are then
		// chosen again for that state.
		s.setCalculating(false);
		s.setNavigating(success);
		refreshPanelsForMode();
	}

	/**
	 * Pause, resume, stop and exit need no change here; reset only stops the day/night timer.
	 */
	public void onNaviPause(NaviSession s) {
	}

	public void onNaviResume(NaviSession s) {
	}

	public void onNaviStop(NaviSession s) {
	}

	public void onNaviExit(NaviSession s) {
	}

	public void onNaviReset(NaviSession s) {
		stopDayNightTimer();
	}

	/** Route result: fills the summary, node count and redraws. */
	public void onRouteMsgA(Message msg) {
		routeReady();
	}

	public void onRouteMsgB(Message msg) {
		routeReady();
	}

	/** The route result: arg1 is the plan's mode, below 0 when no route could be planned. */
	public void onRouteMsgC(Message msg) {
		if (msg.arg1 < 0) {
			NaviSession.getInstance().setCalculating(false);
			// On failure this shows a toast instead of calling routeReady, so the panels and the
			// map keep their earlier state.
			if (activity != null) {
				android.widget.Toast.makeText(activity, R.string.navi_route_failed, android.widget.Toast.LENGTH_SHORT).show();
			}
			return;
		}
		routeReady();
	}

	public void onRouteMsgD(Message msg) {
		NaviSession.getInstance().setCalculating(false);
	}

	public void onRouteMsgE(Message msg) {
		NaviSession.getInstance().setCalculating(false);
	}

	public void onRouteMsgF(Message msg) {
		NaviSession.getInstance().setCalculating(false);
	}

	private void routeReady() {
		NaviSession.getInstance().setCalculating(false);
		// nodenum from the summary updates both NaviState and the session. A null summary leaves
		// the old count in place.
		Bundle sum = RouteSummaryBundle.getInstance().buildRouteSummaryBundle();
		if (sum != null) {
			NaviState.nodeCount = sum.getInt("nodenum");
			NaviSession.getInstance().setNaviNodeCount(NaviState.nodeCount);
		}
		NaviState.viaPointsOk = NavEngine.getInstance().isViaPointValid();
		NaviMapManager.getInstance().refreshMap();
		refreshPanelsForMode();
	}

	/** A new manoeuvre: arg1 is the index of the route node ahead. */
	public void onGuideStart(Message msg) {
		// Stores the node index that onGuideUpdate later uses to index the route's turn and road
		// arrays.
		NaviSession.getInstance().setCurNaviNodeIndex(msg.arg1);
		getPanelById(PANEL_GUIDE).show();
	}

	/** arg1: length of the current leg, arg2: metres left to the node ahead (turn icon and next road from the node list). */
	public void onGuideUpdate(Message msg) {
		// Asks the engine for the route node list in the current calculation mode.
		Bundle route = NavEngine.getInstance().getNaviBundle(266534912, NaviSession.getInstance().getRouteCalcMode(), 0);
		int node = NaviSession.getInstance().getCurNaviNodeIndex();
		Bundle guide = new Bundle();
		guide.putInt("updatetype", 1);
		guide.putInt("startdist", msg.arg1);
		guide.putInt("remaindist", msg.arg2);
		// The bound check keeps node inside the arrays. On the last node, the via icon and the
		// destination name replace the turn icon and the road. An empty road name falls back to
		// the no-name string when an activity is attached. Example: with nodenum 5, node 4 is the
		// end and node 2 reads turntype[2].
		if (route != null && node < route.getInt("nodenum")) {
			boolean end = node == route.getInt("nodenum") - 1;
			int turn = route.getIntArray("turntype")[node];
			guide.putInt("resid", end ? R.drawable.nav_turn_via_1_s : AppPaths.turnTypeIcons[turn]);
			String road = route.getStringArray("nextroadname")[node];
			guide.putString("nextroad", end ? getEndName() : road.length() > 0 ? road
					: activity != null ? activity.getString(R.string.navi_no_name_road) : road);
		}
		update(PANEL_GUIDE, guide);
		// The lane, road and HUD panels are refreshed on the same tick, from bundles kept in
		// NaviBundles and from the road-name builder.
		update(PANEL_LANE, NaviBundles.guideBundle);
		update(PANEL_ROAD, RoadNameBundle.getInstance().buildRoadNameBundle());
		update(PANEL_HUD, NaviBundles.hudBundle);
	}

	public void onGuideStop(Message msg) {
		getPanelById(PANEL_GUIDE).hide();
	}

	public void onGuideReset(Message msg) {
		NaviMapManager.getInstance().refreshMap();
	}

	public void onAssistStart(Message msg) {
		// Update types 1, 2 and 3 mark the start, update and stop of the same assist panel, with
		// the assist type and speed taken from arg1 and arg2.
		update(PANEL_ASSIST, assistBundle(1, msg.arg1, msg.arg2));
	}

	public void onAssistUpdate(Message msg) {
		update(PANEL_ASSIST, assistBundle(2, msg.arg1, msg.arg2));
	}

	public void onAssistStop(Message msg) {
		update(PANEL_ASSIST, assistBundle(3, msg.arg1, msg.arg2));
	}

	public void onDataStart(Message msg) {
		// A data start is handled as the first update.
		onDataUpdate(msg);
	}

	/** arg1: metres left to the destination, arg2: seconds left. */
	public void onDataUpdate(Message msg) {
		// The same remaining distance and time go to the session, the summary builder, the shared
		// remain bundle and the guide panel as update type 2.
		NaviSession.getInstance().setRemainDistanceAndTime(msg.arg1, msg.arg2);
		RouteSummaryBundle.getInstance().buildRemainingSummaryBundle(msg.arg1, msg.arg2);
		NaviBundles.remainBundle.putInt("remaindist", msg.arg1);
		Bundle data = new Bundle();
		data.putInt("updatetype", 2);
		data.putInt("totaldist", msg.arg1);
		data.putInt("totaltime", msg.arg2);
		update(PANEL_GUIDE, data);
	}

	/** Arrived: guidance ends. */
	public void onDataStop(Message msg) {
		// The end flag is set before exitNavi, so it is already in place when guidance stops and
		// the activity finishes.
		NaviSession.getInstance().setEnd(true);
		exitNavi();
	}

	public void onRasterStart(Message msg) {
		// The raster builder gets false for the first image and true for later updates, and the
		// state machine is told only after the panel is shown.
		update(PANEL_RASTER, RasterBundle.getInstance().buildRasterBundle(false, msg.arg1, msg.arg2));
		getPanelById(PANEL_RASTER).show();
		BaseMapStateMachine.getInstance().runBaseMapStateMachine("收到放大图显示消息");
	}

	public void onRasterUpdate(Message msg) {
		update(PANEL_RASTER, RasterBundle.getInstance().buildRasterBundle(true, msg.arg1, msg.arg2));
	}

	public void onRasterStop(Message msg) {
		getPanelById(PANEL_RASTER).hide();
	}

	/**
	 * Sound callbacks arrive here but need no change to any panel.
	 */
	public void onSoundStart(Message msg) {
	}

	public void onSoundUpdate(Message msg) {
	}

	public void onSoundStop(Message msg) {
	}
}
