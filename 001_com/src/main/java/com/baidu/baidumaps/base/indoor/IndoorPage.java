/*
 * Runs an indoor-map screen on the shared map view: it switches the base map into indoor mode,
 * shows a gallery of floors to pick from, and reports whether the user's position is inside the
 * building's rectangle. onViewCreated calls setupMap, which saves the map's previous click, config
 * and long-press state and installs this page in their place. It then calls setupViews and
 * enableIndoor, applies the page arguments on a fresh arrival, and posts refresh, which re-reads
 * the building JSON and rebuilds the floors. Location callbacks, registered only between onResume
 * and onPause, update the inBuilding and locationReady flags that locate() and the 15-second
 * LocateHandler check read. onDestroyView restores the saved map state and clears the floor data.
 */
package com.baidu.baidumaps.base.indoor;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.common.mapview.MapViewConfig;
import com.baidu.mapframework.common.mapview.MapViewConfig.FollowMode;
import com.baidu.mapframework.common.mapview.MapViewManager;
import com.baidu.mapframework.common.util.ValueSmoother;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.location.LocationListener2;
import com.baidu.mapframework.location.LocationListener2.CoordType;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.location.LocationManager2.LocationInfo;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.mapframework.widget.TitleBar;
import com.baidu.platform.comapi.geo.GeoPoint;
import com.baidu.platform.comapi.map.ItsMapObject;
import com.baidu.platform.comapi.map.LocationLayerManager;
import com.baidu.platform.comapi.map.LongPressListener;
import com.baidu.platform.comapi.map.MapConfig;
import com.baidu.platform.comapi.map.MapController;
import com.baidu.platform.comapi.map.MapGLSurfaceView;
import com.baidu.platform.comapi.map.MapOverlayItem2;
import com.baidu.platform.comapi.map.MapStatus;
import com.baidu.platform.comapi.map.TipManager;
import com.baidu.platform.comapi.statistics.StatisticsManager;
import com.baidu.platform.comapi.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@PageTask(taskName="com.baidu.baidumaps.MapsActivity")
public class IndoorPage extends BasePage implements SensorEventListener,
        GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener,
        View.OnTouchListener, LocationListener2, TitleBar.TitleBarListener,
        MapConfig {
	
	LinearLayout mapContainer = null;
	MapGLSurfaceView mapView = null;
	MapController mapController = null;
	/**
	 * Built with the page as its listener; the page also implements OnDoubleTapListener, so the
	 * detector delivers double taps and confirmed single taps to it, and those are forwarded to
	 * mapController.
	 */
	GestureDetector gestureDetector = new GestureDetector(this);
	private MapViewConfig mapModeManager = null;
	private Context context;
	
	LayoutInflater layoutInflater;
	TitleBar titleBar = null;
	private FollowMode mapMode;
	String title;
	protected View rootView;
	ImageView locateIcon;
	ImageView leftArrow;
	ImageView rightArrow;
	Button actionButton;
	
	protected int angleOffset = 0;
	private List<FloorInfo> floors;
	private Gallery floorGallery = null;
	private GalleryAdapter floorAdapter = null;
	private int groundFloors;
	private int undergroundFloors;
	/**
	 * Width of each floor tab, passed to Gallery.LayoutParams, which takes pixels.
	 */
	private int tabWidth = 100;
	/**
	 * Building rectangle from the indoor detail JSON, in the same units as the truncated longitude
	 * and latitude; onLocationChanged treats rangeTop as the larger y and rangeBottom as the
	 * smaller.
	 */
	private int rangeLeft;
	private int rangeTop;
	private int rangeRight;
	private int rangeBottom;
	/**
	 * Set only by onLocationChanged and read by locate() and LocateHandler; inBuilding can be true
	 * only while locationReady is true.
	 */
	private boolean locationReady;
	private boolean inBuilding;
	/**
	 * One-shot 15-second failure check; at most one is pending, and it is cancelled by an
	 * in-building fix or by onDestroyView.
	 */
	private Timer locateTimer = null;

	/**
	 * Set by applyBundle so that the first in-building fix runs locate() once and centres the map.
	 */
	private boolean firstLocate;

	ValueSmoother angleFilter = new ValueSmoother();
	LocateHandler locateHandler;

	/**
	 * Map state captured in setupMap before this page overrides it, then put back in
	 * onDestroyView.
	 */
	private boolean savedMapState = false;
	private LongPressListener savedSurfaceState = null;
	MapConfig savedOverlay = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    context = this.getActivity();
		// Created here so that its messages, sent from the Timer thread, are handled on the thread
		// that runs onCreate, where the toasts can be shown.
		locateHandler = new LocateHandler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (container != null) {
			container.setClickable(false);
		}

		super.onCreateView(inflater, container, savedInstanceState);

		// The inflated view is kept across view recreations; onDestroyView detaches it from its
		// parent so it can be returned again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.indoormap, container, false);
		}

		return rootView;
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

		setupAll();
		enableIndoor();
		
		// Arguments are applied only on a fresh arrival; on a return through back navigation the
		// title field is kept, and the floors are rebuilt by the posted refresh.
		if (!isNavigateBack()) {
			Bundle bundle = getPageArguments();
			if (bundle != null) {
				applyBundle(bundle);
			}
		}
		
		// Posted so the building detail is re-read after the current pass, once indoor mode has
		// been enabled.
		rootView.post(refreshRunnable);
	}
	
	private void setupAll() {
		setupMap();
		setupViews();
	}

	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			refresh();
		}
	};

	private void setupMap() {
		mapModeManager = MapViewConfig.getInstance();
		if (mapView == null) {
			mapView = MapViewManager.getInstance().getMapView();
			
		}
		mapContainer = new LinearLayout(this.getActivity().getApplicationContext());
		mapContainer.setBackgroundColor(Color.WHITE);

		/** Set the support of 3D gesture. */
		if(mapController == null){
			mapController = mapView.getMapController();
		}
		boolean is3DSet = AppPrefs.getInstance().is3DGesture();
		mapController.set3DGestureEnabled(is3DSet);

		// These reads must come before setMapConfig(this) and the listener changes below, or
		// onDestroyView would restore this page's own settings.
		savedOverlay = mapView.getMapConfig();
		savedMapState = mapController.isMapClickEnable();
		savedSurfaceState = mapView.getLongPressListener();
		// From here, map callbacks such as onMapObjectClick go to this page.
		mapController.setMapConfig(this);
		mapView.setOnTouchListener(this);
		mapController.setMapClickEnable(true);
		mapView.setLongPressListener((LongPressListener) null);

		// Bubble Tips
		String strJson = "{\"dataset\":[{\"x\":%d,\"y\":%d,\"hidetime\":1000}]}";
		// Places the tip at 26 by 80 density-independent units; at density 2.0 the format produces
		// x=52 and y=160 in pixels.
		strJson = String.format(strJson, (int) (26 * DeviceInfo.getInstance()
				.getDensity()), (int) (80 * DeviceInfo.getInstance()
				.getDensity()));
		TipManager.getInstance().setData(strJson);
		TipManager.getInstance().showTips();

		LocationLayerManager.getInstance().setVisible(true);
	}
	
	private void setupViews() {
		titleBar = (TitleBar) rootView.findViewById(R.id.title_bar);
		titleBar.setRightVisible(false);
		titleBar.setTitle(title);
		titleBar.setTitleBarListener(this);
		
		locateIcon = (ImageView) rootView.findViewById(R.id.ImageView_indoor_loc);
		leftArrow = (ImageView) rootView.findViewById(R.id.indoor_iv_leftarrow);
		rightArrow = (ImageView) rootView.findViewById(R.id.indoor_iv_rightarrow);
		leftArrow.setOnClickListener(leftArrowListener);
		rightArrow.setOnClickListener(rightArrowListener);
		locateIcon.setOnClickListener(locateClickListener);
		
		layoutInflater = getActivity().getLayoutInflater();
		floorGallery = (Gallery) rootView.findViewById(R.id.indoor_scrollview_floor);
		floorAdapter = new GalleryAdapter(getActivity());	// Adapter
		floorGallery.setOnItemSelectedListener(floorSelectedListener);
	}
	
	/**
	 * Resets the location flags so that a new building starts with no fix and a pending first
	 * centring.
	 */
	private void applyBundle(Bundle bundle) {
		StatisticsManager.getInstance().sendStatAction("indoor_floor_show");
		title = bundle.getString("indoorTitle");
		titleBar.setTitle(title);
		locateIcon.setImageResource(R.drawable.indoor_loc);
		locateIcon.setFocusable(true);

		parseIndoorInfo();
		buildFloorList();
		firstLocate = true;
		locationReady = false;
		inBuilding = false;
	}
	
	public void refresh() {
		parseIndoorInfo();
		buildFloorList();
	}

	@Override
	public void onMapObjectClick(List<MapOverlayItem2> mapObjArray) {
		// Reset rotation and overlooking of the map for object type 19
		if (mapObjArray.get(0).type == 19) {
			MapStatus mapStatus = mapView.getMapStatus();
			mapStatus.overlooking = 0;
			mapStatus.rotation = 0;
			mapView.animateMapStatus(mapStatus, 300);
		}
	}

	@Override
	public void onPoiClick(List<MapOverlayItem2> poiObjArray) {
	}

	@Override
	public void onRouteClick(List<MapOverlayItem2> routeObjArray) {
	}

	@Override
	public void onItsClick(List<ItsMapObject> itsMapObjArray) {
	}

	@Override
	public void onIndoorClick(List<MapOverlayItem2> indoormapObjArray) {
	}

	public int getAngleOffset() {
		return angleOffset;
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// The smoothed heading is cast to int (90.7 becomes 90), and angleOffset is added. The
		// result is combined with the current location in a new LocationInfo, so the object
		// returned by the location manager is not modified.
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			int iAngleX = (int) angleFilter.smooth(event.values[0]);
			iAngleX += getAngleOffset();

			int iAngle = iAngleX;

			LocationInfo locData = null;
			if (LocationManager2.getInstance().isLocationAvailable()) {
				locData = LocationManager2.getInstance().getLocation((CoordType) null);
			}

			// If no location information returned, do nothing.
			if (locData == null) {
				return;
			}

			LocationInfo data = null;
			if (locData != null) {
				data = new LocationInfo();
				data.longitude = locData.longitude;
				data.latitude = locData.latitude;
				data.radius = locData.radius;
				data.direction = iAngle;

				// Passing false replaces the layer data without forcing a refresh; only location
				// callbacks force one.
				updateLocation(data, false);
			}

		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onLocationChanged(LocationInfo locData) {
		if (locData != null) {
			locationReady = true;
			
			// The casts truncate, and the comparisons are strict. With left 100, right 200, bottom
			// 50 and top 150, (150, 100) counts as inside and (100, 100) counts as outside.
			int locX = (int) locData.longitude;
			int locY = (int) locData.latitude;
			if (locX > rangeLeft && locX < rangeRight && locY > rangeBottom
					&& locY < rangeTop) {
				locateIcon.setImageResource(R.drawable.indoor_loc_suc);
				inBuilding = true;
				
				// A fix inside the building makes the pending failure message moot.
				if (locateTimer != null) {
					locateTimer.cancel();
					locateTimer = null;
				}
				
				if (firstLocate) {
					// inBuilding is already true here, so locate() takes its centring branch and
					// switches NORMAL mode to FOLLOWING.
					locate();
					firstLocate = false;
				}
				
				MapStatus st = mapView.getMapStatus();
				// While following, each fix inside the building re-centres the map over 500 ms;
				// any touch on the map ends this in onTouch.
				if(mapModeManager.getFollowMode() == FollowMode.FOLLOWING){
					st.centerPtX = locX;
					st.centerPtY = locY;
					mapView.animateMapStatus(st, 500);
				}

				updateLocation(locData, true);
			} else {
				locateIcon.setImageResource(R.drawable.indoor_loc);
				inBuilding = false;
			}
		} else {
			locateIcon.setImageResource(R.drawable.indoor_loc);
			inBuilding = false;
			locationReady = false;
		}
	}

	private void updateLocation(LocationInfo locData, boolean forceUpdate) {
		// Serialises the location for the location layer; the refresh is done only when the caller
		// asks for it.
		String strData = locData.toJsonWithWheel(false);
		LocationLayerManager.getInstance().setData(strData);
		if (forceUpdate) {
			LocationLayerManager.getInstance().refresh();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch on the map drops the follow mode to NORMAL, which stops the automatic
		// re-centring in onLocationChanged. The event still goes to the gesture detector, and its
		// result is returned.
		mapMode = FollowMode.NORMAL;
		this.mapModeManager.setFollowMode(mapMode);
		return gestureDetector != null ? gestureDetector
				.onTouchEvent(event) : false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onBackPressed() {
		// Indoor mode is switched off before leaving, on both the back key and the title bar's
		// left button.
		disableIndoor();
		goBack();
		return true;
	}

	@Override
	public void onLeftClick(View v) {
		disableIndoor();
		goBack();
	}

	@Override
	public void onRightClick(View v) {
	}

	/**
	 * Builds the floors bottom to top, skipping 0. For example, 2 underground and 3 ground floors
	 * give [-2, -1, 1, 2, 3], with F1 (index 2) selected. With no ground floors, nothing is marked
	 * selected and no selection is set. The same list object is reused because the adapter reads
	 * this field directly.
	 */
	private void buildFloorList() {
		if (floors == null) {
			floors = new ArrayList<FloorInfo>();
		} else {
			floors.clear();
		}

		// Underground floors
		FloorInfo holder;
		for (int i = undergroundFloors; i > 0; i--) {
			holder = new FloorInfo();
			holder.floorNumber = 0 - i;
			holder.selected = false;
			floors.add(holder);
		}

		// Ground floors
		for (int i = 0; i < groundFloors; i++) {
			holder = new FloorInfo();
			holder.floorNumber = i + 1;
			holder.selected = (i == 0) ? true : false;
			floors.add(holder);
		}

		// Re-binds the adapter to the new list; the selection set below reaches
		// floorSelectedListener, which switches the map floor and sets the arrows.
		floorGallery.setAdapter(floorAdapter);
		
		for (int i = 0; i < floors.size(); i++) {
			if (floors.get(i).selected) {
				floorGallery.requestFocusFromTouch();
				floorGallery.setSelection(i, true);
				break;
			}
		}
	}

	/**
	 * Runs 15 seconds after locate() found no fix, and re-checks the flags at that time. If there
	 * is still no fix, it shows the network message; if there is a fix outside the building, it
	 * shows the outside message; if the user is inside, it shows nothing. The message code is not
	 * read.
	 */
	class LocateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (locationReady) {
				if (!inBuilding) {
					StatisticsManager.getInstance().sendStatAction("indoor_locate_err");
					MessageToast.show(context, "您当前不在建筑内，无法定位");
				}
			} else {
				StatisticsManager.getInstance().sendStatAction("indoor_locate_err");
				MessageToast.show(context, "暂时无法获取当前位置\n请检查网络设置后重试");
			}
		}
	}
	
	/**
	 * Has three outcomes. With no fix, it shows a message at once and arms the delayed check, at
	 * most one at a time, so repeated taps do not stack timers. With a fix outside the building,
	 * it reports that. With a fix inside, it switches NORMAL mode to FOLLOWING and centres the
	 * map, while COMPASS and FOLLOWING modes are left as they are.
	 */
	private void locate(){
		if (!locationReady) {
			MessageToast.show(context, "暂时无法获取当前位置\n请检查网络设置后重试");
			if (locateTimer == null) {
				locateTimer = new Timer();
				locateTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (locateHandler != null) {
							locateHandler.sendMessage(locateHandler.obtainMessage(1));
						}
					}
				}, 15000);
			}
		} else if (!inBuilding){
			StatisticsManager.getInstance().sendStatAction("indoor_locate_err");
			MessageToast.show(context, "您当前不在建筑内，无法定位");
		} else {
			MapStatus st = mapView.getMapStatus();
			if(mapModeManager.getFollowMode() != FollowMode.COMPASS){
				if (mapModeManager.getFollowMode() == FollowMode.NORMAL) {
					mapModeManager.setFollowMode(FollowMode.FOLLOWING);
					
					st.centerPtX = (int)LocationManager2.getInstance().getLocation((CoordType) null).longitude;
					st.centerPtY = (int)LocationManager2.getInstance().getLocation((CoordType) null).latitude;
					mapView.animateMapStatus(st, 500);
					
				} else if (mapModeManager.getFollowMode() == FollowMode.FOLLOWING) {
				}
			}	
		}
	}
	
	View.OnClickListener locateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			StatisticsManager.getInstance().sendStatAction("indoor_locate_click");
			locate();
		}
	};
	
	View.OnClickListener leftArrowListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Moves the selection one step; the selection listener then switches the floor and
			// updates the arrows. The right arrow stops at the last index in the same way.
			int tab = floorGallery.getSelectedItemPosition();
			if (tab > 0) {
				floorGallery.setSelection(tab - 1);
			}
		}
	};
	
	View.OnClickListener rightArrowListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int tab = floorGallery.getSelectedItemPosition();
			if (tab < floors.size() - 1) {
				floorGallery.setSelection(tab + 1);
			}
		}
	};

	public void enableIndoor() {
		// Indoor mode is toggled only when a base map exists.
		if (mapView.getMapController().getBaseMap() != null) {
			mapView.getMapController().getBaseMap().enableIndoorMode();
		}
	}

	public void disableIndoor() {
		if (mapView.getMapController().getBaseMap() != null) {
			mapView.getMapController().getBaseMap().disableIndoorMode();
		}
	}

	/**
	 * Reads the floor counts and the building rectangle from the base map's indoor detail. On null
	 * detail the previous values stay. On a JSONException, the fields assigned before the failing
	 * key keep their new values, and the rest keep their old ones.
	 */
	public void parseIndoorInfo() {
		String strDetail = mapView.getMapController().getBaseMap().getIndoorDetail();
		if (strDetail != null) {
			JSONObject jsonSubObj;
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(strDetail);
				groundFloors = jsonObj.getInt("ongroundfloor");
				undergroundFloors = jsonObj.getInt("undergroundfloor");
				jsonSubObj = jsonObj.getJSONObject("rangerect");
				rangeLeft = jsonSubObj.getInt("leftpos");
				rangeTop = jsonSubObj.getInt("toppos");
				rangeRight = jsonSubObj.getInt("rightpos");
				rangeBottom = jsonSubObj.getInt("bottompos");
			} catch (JSONException e) {
				return;
			}
		}
	}

	public void switchFloor(int floor) {
		// The signed floor number is passed as a short, for example -1 for the first underground
		// floor.
		mapView.getMapController().getBaseMap().switchIndoorFloor((short) floor);
	}

	/**
	 * floorNumber is negative below ground and positive above it; after a gallery selection,
	 * exactly one entry has selected set.
	 */
	class FloorInfo {
		public int		floorNumber;
		public boolean	selected;
	}

	public class GalleryAdapter extends BaseAdapter {
		public GalleryAdapter(Context c) {

		}

		@Override
		public int getCount() {
			// Reads the page's floors list, so buildFloorList must fill it before the gallery asks
			// for items.
			return floors.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout item = (LinearLayout) layoutInflater.inflate(
					R.layout.indoor_floor_tab, null);
			TextView tv = (TextView) item.findViewById(R.id.tvIndoorFloorItem);
			int floor = floors.get(position).floorNumber;
			boolean select = floors.get(position).selected;

			if (floor < 0) {
				// Labels -2 as "B2" and 3 as "F3".
				tv.setText("B" + (0 - floor));
			} else {
				tv.setText("F" + floor);
			}

			// Leaves focus and clicks to the Gallery, which drives the selection.
			item.setFocusable(false);
			item.setClickable(false);

			if (select) {
				item.setBackgroundResource(R.drawable.indoor_floor_click);
				tv.setTextColor(Color.BLACK);
			} else {
				// Unselected tabs get no background and keep the layout's text colour.
				item.setBackgroundResource(0);
			}

			item.setLayoutParams(new Gallery.LayoutParams(tabWidth,
					Gallery.LayoutParams.MATCH_PARENT));

			return item;
		}
	}

	/**
	 * Switches the base map to the chosen floor, marks only that entry as selected and redraws the
	 * tabs. It hides the left arrow at index 0 and the right arrow at the last index; with 5
	 * floors, position 4 hides the right arrow.
	 */
	AdapterView.OnItemSelectedListener floorSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			int floor = floors.get(arg2).floorNumber;
			switchFloor(floor);
			
			StatisticsManager.getInstance().sendStatAction("indoor_floor_show");
			
			for (int i = 0; i < floors.size(); i++) {
				if (i == arg2) {
					floors.get(i).selected = true;
				} else {
					floors.get(i).selected = false;
				}
			}

			floorAdapter.notifyDataSetChanged();
			if (arg2 <= 0) {
				leftArrow.setVisibility(View.INVISIBLE);
			} else {
				leftArrow.setVisibility(View.VISIBLE);
			}
			if (arg2 >= floors.size() - 1) {
				rightArrow.setVisibility(View.INVISIBLE);
			} else {
				rightArrow.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	@Override
	public boolean onDoubleTap(MotionEvent arg0) {
		mapController.handleDoubleTap(arg0);
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent arg0) {
		mapController.handleSingleTap(arg0);
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Location updates are received only while the page is resumed.
		LocationManager2.getInstance().removeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		LocationManager2.getInstance().addListener(this);
	}

	@Override
	public void onDestroyView() {
		// Undoes setupMap: it restores the saved click flag, map config and long-press listener,
		// and detaches the map touch listener. It cancels any pending locate check and drops the
		// floor views; setupViews creates them again on the next onViewCreated.
		super.onDestroyView();
		
		disableIndoor();
		rootView.removeCallbacks(refreshRunnable);
		((ViewGroup) rootView.getParent()).removeView(rootView);
		mapController.setMapClickEnable(savedMapState);
		mapController.setMapConfig(savedOverlay);
		mapView.setLongPressListener(savedSurfaceState);
		mapView.setOnTouchListener(null);

		if (locateTimer != null) {
			locateTimer.cancel();
			locateTimer = null;
		}
		
		groundFloors = 0;
		undergroundFloors = 0;
		floorAdapter = null;
		floors.clear();
		floorGallery = null;
	}

	@Override
	public void onMapClick(int x, int y) {
		
	}

	@Override
	public void onMapAnimationFinish() {
	}

	@Override
	public void onItemClick(int arg0, GeoPoint arg1, int arg2) {
	}

	@Override
	public void onItemFocused(int arg0) {
		
	}

	@Override
	public void onObjectSelected(MapOverlayItem2 obj) {
	}

	@Override
	public void onMessageReceived(String id) {
	}

	@Override
	public void onObjectReleased(MapOverlayItem2 itsoobj) {
	}

	@Override
	public CoordType getCoordType() {
		// Location callbacks are requested in BD09 coordinates, whose truncated values
		// onLocationChanged compares with the building rectangle.
		return CoordType.CoordType_BD09;
	}
}
