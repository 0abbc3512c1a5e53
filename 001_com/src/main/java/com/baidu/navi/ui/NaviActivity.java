/*
 * Builds the guidance screen. onCreate borrows the shared map view, creates each panel and
 * registers it under its NaviGuideManager id, then hands the panel map to the guide manager. It
 * routes the engine message ids to the guide manager's handler and plans the route from the intent
 * extras. Menu and start clicks come back through onClick, which starts navigation, opens the
 * route list, search or settings, or exits. onDestroy undoes each registration in turn, restores
 * the saved map state and returns the map view to its container.
 */
package com.baidu.navi.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.BaiduMap.fute.R;
import com.baidu.mapframework.common.mapview.BubbleView;
import com.baidu.mapframework.common.mapview.MapViewManager;
import com.baidu.navi.NaviSession;
import com.baidu.navi.control.BaseMapStateMachine;
import com.baidu.navi.control.LocationHolder;
import com.baidu.navi.control.NavEngine;
import com.baidu.navi.control.NaviGuideManager;
import com.baidu.navi.control.NaviMapManager;
import com.baidu.navi.location.NavLocationService;
import com.baidu.navi.util.NaviSettings;
import com.baidu.navi.view.AssistantView;
import com.baidu.navi.view.BaseNaviView;
import com.baidu.navi.view.CurrentRoadView;
import com.baidu.navi.view.FullViewButtonView;
import com.baidu.navi.view.GpsStatusView;
import com.baidu.navi.view.HudView;
import com.baidu.navi.view.LaneInfoView;
import com.baidu.navi.view.LocCarView;
import com.baidu.navi.view.MoreButtonView;
import com.baidu.navi.view.NaviStartView;
import com.baidu.navi.view.NearbySearchView;
import com.baidu.navi.view.PoiSearchView;
import com.baidu.navi.view.PreNextView;
import com.baidu.navi.view.QuitView;
import com.baidu.navi.view.RasterView;
import com.baidu.navi.view.SimpleGuideView;
import com.baidu.navi.view.SpeedSetView;
import com.baidu.navi.view.ZoomButtonView;
import com.baidu.platform.comapi.map.MapGLSurfaceView;
import com.baidu.platform.comjni.engine.MessageProxy;

/**
 * Guidance screen. Reads the route extras (startx/starty/endx/endy, names, NavRouteMode, GPSNav),
 * plans the route on the engine, starts guidance and hosts the panels driven by NaviGuideManager.
 */
public class NaviActivity extends Activity implements View.OnClickListener {
	/** Orientation used when the "landscape" setting is on. */
	public static int landscapeOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
	/**
	 * Request codes that onActivityResult uses to tell the two results apart.
	 */
	private static final int REQ_ROUTE_LIST = 1001, REQ_SELECT_POINT = 1002;
	/** Engine messages handed to NaviSession.dispatchMessage. */
	private static final int[] ENGINE_MSGS = { 267583513, 267583488, 267583492, 267583521, 265486370, 267583529,
			267583504, 267557273, 267583497, 267583509, 267583510, 267583511, 267583512, 267583489, 267583490,
			267583491, 267583505, 267583506, 267583507, 267583523, 267583524, 267583525, 267583526, 267583527,
			267583528, 267583584 };

	/**
	 * Panels keyed by NaviGuideManager PANEL_ ids; the guide manager receives this same map in
	 * attach().
	 */
	private final SparseArray<BaseNaviView> panels = new SparseArray<BaseNaviView>();
	private ViewGroup mapContainer;
	/**
	 * The quit broadcast exits navigation; the other registered action, the orientation change,
	 * reapplies the orientation setting.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.baidu.navi.quitnavi".equals(intent.getAction())) {
				NaviGuideManager.getInstance().exitNavi();
			} else {
				applyOrientation();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before the layout is set, and again each time the orientation broadcast
		// arrives.
		applyOrientation();
		setContentView(R.layout.navi_activity);
		View root = findViewById(R.id.navi_root);
		mapContainer = (ViewGroup) findViewById(R.id.navi_map_container);
		MapViewManager.getInstance().updateMapParent(mapContainer, 0);
		MapGLSurfaceView mapView = MapViewManager.getInstance().getMapView();
		MapViewManager.getInstance().initMapView(mapView);
		// The map state is saved before binding and enabling gestures, so that restoreMapState()
		// in onDestroy can put it back.
		NaviMapManager.getInstance().saveMapState();
		NaviMapManager.getInstance().bindMapView(mapView);
		NaviMapManager.getInstance().setGestureEnabled(true);

		// initView runs for each panel before it is stored, so every panel in the map is already
		// bound to root when attach() receives the map.
		addPanel(NaviGuideManager.PANEL_GUIDE, new SimpleGuideView(), root);
		addPanel(NaviGuideManager.PANEL_ROAD, new CurrentRoadView(), root);
		addPanel(NaviGuideManager.PANEL_LANE, new LaneInfoView(), root);
		addPanel(NaviGuideManager.PANEL_ASSIST, new AssistantView(), root);
		addPanel(NaviGuideManager.PANEL_MORE_MENU, new MoreMenu(), root);
		addPanel(NaviGuideManager.PANEL_ZOOM, new ZoomButtonView(), root);
		addPanel(NaviGuideManager.PANEL_FULL_VIEW, new FullViewButtonView(), root);
		addPanel(NaviGuideManager.PANEL_LOC_CAR, new LocCarView(), root);
		addPanel(NaviGuideManager.PANEL_PRE_NEXT, new PreNextView(), root);
		addPanel(NaviGuideManager.PANEL_GPS, new GpsStatusView(), root);
		NaviStartView start = new NaviStartView();
		addPanel(NaviGuideManager.PANEL_START, start, root);
		// The start button and the quit view both report to onClick; their ids decide the branch
		// taken there.
		start.setButtonListener(this);
		QuitView quit = new QuitView();
		addPanel(NaviGuideManager.PANEL_QUIT, quit, root);
		quit.setQuitListener(this);
		RasterView raster = new RasterView();
		addPanel(NaviGuideManager.PANEL_RASTER, raster, root);
		RasterMapView rasterMap = new RasterMapView();
		// The raster map view binds its own views in root before the raster panel is linked to it.
		rasterMap.bindViews(root);
		raster.bind(this, rasterMap);
		addPanel(NaviGuideManager.PANEL_HUD, new HudView(), root);
		addPanel(NaviGuideManager.PANEL_SPEED, new SpeedSetView(), root);
		addPanel(NaviGuideManager.PANEL_NEARBY, new NearbySearchView(), root);
		addPanel(NaviGuideManager.PANEL_MORE, new MoreButtonView(), root);
		// poiSearch is declared below, but field initializers run before onCreate, so it already
		// exists here.
		poiSearch.initView(this, root);

		NaviGuideManager guide = NaviGuideManager.getInstance();
		guide.bubbleView = new BubbleView();
		// attach() gets the map only after all panels have been added.
		guide.attach(this, panels);
		// Each engine message id is routed to the guide handler. onDestroy unregisters the same
		// ENGINE_MSGS list, so both loops stay in step.
		for (int what : ENGINE_MSGS) {
			MessageProxy.registerMessageHandler(what, guide.handler);
		}
		// The shared location handler is pointed at the guide handler; onDestroy clears it only if
		// it still points here.
		LocationHolder.handler = guide.handler;
		BaseMapStateMachine.getInstance().setContext(this);
		BaseMapStateMachine.getInstance().init();

		IntentFilter filter = new IntentFilter("com.baidu.navi.quitnavi");
		filter.addAction("com.baidu.navi.orientation_changed_action");
		registerReceiver(receiver, filter);
		NaviMapManager.setScreenAlwaysOn(NaviSettings.isAlwaysBright(this));
		// Without extras startRoute returns at once and no route is planned.
		startRoute(getIntent().getExtras());
		if (!NaviMapManager.getInstance().isCarConnected()) {
			NaviMapManager.getInstance().connectCar();
		}
	}

	private final PoiSearchView poiSearch = new PoiSearchView();

	/**
	 * Binds the panel to the layout, then files it under its id, replacing any panel already
	 * stored under the same id.
	 */
	private void addPanel(int id, BaseNaviView view, View root) {
		view.initView(this, root);
		panels.put(id, view);
	}

	/**
	 * Landscape setting on: landscapeOrientation, which is sensor landscape unless another class
	 * changes it. Setting off: portrait.
	 */
	private void applyOrientation() {
		setRequestedOrientation(NaviSettings.isLandscapeEnabled(this) ? landscapeOrientation
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/** Plans the route from the extras and starts guidance (GPS or demo). */
	private void startRoute(Bundle extras) {
		if (extras == null) {
			return;
		}
		NaviSession s = NaviSession.getInstance();
		// GPSNav absent or true gives locate mode 1 and starts the location service below; false
		// gives mode 2.
		boolean gps = extras.getBoolean("GPSNav", true);
		s.setNavLocateMode(gps ? 1 : 2);
		s.setStartName(extras.getString("NavStartName"));
		s.setEndName(extras.getString("NavEndName"));
		s.setMyPtX(extras.getInt("myptX"));
		s.setMyPtY(extras.getInt("myptY"));
		s.setEndX(extras.getInt("endx"));
		s.setEndY(extras.getInt("endy"));
		s.setStartMyLocation(extras.getBoolean("setStartPt"));
		// A missing, zero or negative NavRouteMode becomes 2. For example, 0 gives 2 and 3 stays
		// 3.
		s.setRouteCalcMode(extras.getInt("NavRouteMode", 2) > 0 ? extras.getInt("NavRouteMode", 2) : 2);
		// The route is validated from startx/starty, while the session's own start field is fed
		// from myptX/myptY.
		Bundle start = new Bundle(), end = new Bundle();
		start.putInt("ptx", extras.getInt("startx"));
		start.putInt("pty", extras.getInt("starty"));
		end.putInt("ptx", extras.getInt("endx"));
		end.putInt("pty", extras.getInt("endy"));
		s.validateRoute(start, end);
		NaviGuideManager.NaviState.interactionState = 4;
		NavEngine.getInstance().initTtsAndPlay();
		if (gps) {
			NavLocationService.getInstance().start();
		}
		// The guide manager takes the modes back from the session so the panels match what was
		// just stored.
		NaviGuideManager.getInstance().setNaviParams(s.getRouteCalcMode(), s.getNavLocateMode(), true);
		NaviGuideManager.getInstance().refreshPanelsForMode();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_start_navi) {
			NaviSession.getInstance().startNavi();
			NaviGuideManager.getInstance().refreshPanelsForMode();
		} else if (id == R.id.btn_node_list || id == R.id.nav_menu_route_list) {
			BaseMapStateMachine.getInstance().runBaseMapStateMachine("更多菜单中的[线路概览]按钮点击");
			startActivityForResult(new Intent(this, NavRouteResultActivity.class), REQ_ROUTE_LIST);
		} else if (id == R.id.nav_menu_search) {
			poiSearch.show();
		} else if (id == R.id.nav_menu_settings) {
			startActivity(new Intent(this, NavSettingsActivity.class));
		} else {
			NaviGuideManager.getInstance().exitNavi();
		}
		// Runs after every branch, so the more menu closes whatever was clicked.
		NaviGuideManager.getInstance().getPanelById(NaviGuideManager.PANEL_MORE_MENU).hide();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_ROUTE_LIST && resultCode == RESULT_OK && data != null
				&& data.getBundleExtra("Navigation") != null) {
			// A bundle without stepIndex yields 0, the first step.
			NaviGuideManager.NaviState.nodeIndex = data.getBundleExtra("Navigation").getInt("stepIndex");
			NaviGuideManager.getInstance().refreshPanelsForMode();
		} else if (requestCode == REQ_SELECT_POINT && resultCode == RESULT_OK && data != null) {
			// A missing ptx or pty keeps the current end coordinate, and the route is then
			// recalculated on the map.
			NaviSession.getInstance().setEndX(data.getIntExtra("ptx", NaviSession.getInstance().getEndX()));
			NaviSession.getInstance().setEndY(data.getIntExtra("pty", NaviSession.getInstance().getEndY()));
			NavEngine.getInstance().calcRouteOnMap();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Feeds the state machine its orientation-change action string.
		BaseMapStateMachine.getInstance().runBaseMapStateMachine("横竖屏变化");
	}

	@Override
	protected void onDestroy() {
		// Undoes onCreate in reverse order: first the receiver, then the engine routes and the
		// location handler, then the session and TTS, and last the map.
		unregisterReceiver(receiver);
		NaviGuideManager guide = NaviGuideManager.getInstance();
		for (int what : ENGINE_MSGS) {
			MessageProxy.unRegisterMessageHandler(what, guide.handler);
		}
		// The shared handler is cleared only if it still belongs to this screen, so a handler set
		// by another owner in the meantime is kept.
		if (LocationHolder.handler == guide.handler) {
			LocationHolder.handler = null;
		}
		NavLocationService.release();
		NaviSession.getInstance().stopNavi();
		NaviSession.getInstance().setNavigating(false);
		NavEngine.getInstance().shutdownTts();
		guide.detach();
		NaviMapManager.setScreenAlwaysOn(false);
		NaviMapManager.getInstance().restoreMapState();
		// Hands the map view back through the same container, with 1 in place of the 0 used in
		// onCreate.
		MapViewManager.getInstance().updateMapParent(mapContainer, 1);
		super.onDestroy();
	}

	/** The "more" menu: route list, nearby search, settings, quit. */
	private class MoreMenu extends BaseNaviView {
		private View menu;

		@Override
		public void initView(Context context, View root) {
			// Every menu item reports to the activity's onClick; this panel only shows and hides
			// the menu container.
			menu = root.findViewById(R.id.nav_more_menu);
			root.findViewById(R.id.nav_menu_route_list).setOnClickListener(NaviActivity.this);
			root.findViewById(R.id.nav_menu_search).setOnClickListener(NaviActivity.this);
			root.findViewById(R.id.nav_menu_settings).setOnClickListener(NaviActivity.this);
			root.findViewById(R.id.nav_menu_quit).setOnClickListener(NaviActivity.this);
		}

		@Override
		protected void onShow() {
			menu.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onHide() {
			menu.setVisibility(View.GONE);
		}

		/**
		 * The menu has no data to show and nothing to free.
		 */
		@Override
		public void update(Bundle data) {
		}

		@Override
		public void release() {
		}
	}
}
