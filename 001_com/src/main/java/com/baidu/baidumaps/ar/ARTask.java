/*
 * Full-screen AR task that shows the current search results around the user. onCreate copies map
 * center, location, search type, city and zoom level from the intent bundle. onResume subscribes
 * to search results, builds the shared ArSetup session and sets the window, and onPause tears both
 * down again. Picking a point opens a POI detail page built from the place list or background
 * results, or, in station mode, sends a uid detail query whose result reaches update and opens the
 * bus station page. The task finishes itself once a detail page is started.
 */
package com.baidu.baidumaps.ar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.baidu.ar.system.ArSetup;
import com.baidu.baidumaps.common.util.MapDataUtil;
import com.baidu.baidumaps.poi.page.BusStationDetailPage;
import com.baidu.baidumaps.poi.page.PoiPlaceDetailPage;
import com.baidu.mapframework.app.fpstack.BaseTask;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.query.SearchRequestManager;
import com.baidu.mapframework.query.UidQueryTask;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.parser.BusResult;
import com.baidu.platform.comapi.parser.PlaceResult.PlaceItem;
import com.baidu.platform.comapi.parser.SearchResponse;
import com.baidu.platform.comapi.parser.SearchResponse.SearchGroup.SearchEntry;

import java.util.Observable;
import java.util.Observer;

public class ARTask extends BaseTask implements Observer {

	/**
	 * Shared singleton; its point manager reads the map level that onCreate stores.
	 */
	private ArDataHolder arManager = ArDataHolder.getInstance();
	/**
	 * Static, so the session is held across instances; stopAr nulls it, so each resume builds a
	 * fresh one.
	 */
	public static ArSetup arSession = null;
	/**
	 * Position in the place list, not in the AR points list; both bundle builders copy it as
	 * poiindex.
	 */
	private int focusIndex = 0; // 当前焦点Poi的index
	BusResult focusDetail;
	private Point centerPoint = new Point();
	private Point locPoint = new Point();
	private int searchType = 0;
	private int cityId = 0;
	private boolean isStation = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent
					.getBundleExtra("com.baidu.BaiduMap.AR_BUNDLE");
			if (bundle != null) {
				bundle.getString("SearchKey");
				centerPoint.x = bundle.getInt("CenterPtX");
				centerPoint.y = bundle.getInt("CenterPtY");
				locPoint.x = bundle.getInt("LocX");
				locPoint.y = bundle.getInt("LocY");
				searchType = bundle.getInt("SearchType");
				cityId = bundle.getInt("CityId");
				// The level picks the distance range in ArPointManager.loadPoints, and only levels
				// 16 to 19 let AR start.
				arManager.setCurrentLevel(bundle.getInt("maplevel"));
				// A missing key reads as false, so selections open the POI detail page directly.
				isStation = bundle.getBoolean("istation");
			}
		}
	}
	
	@Override
	protected void onPause() {
		// The session is released on every pause and rebuilt by startAr in onResume.
		stopAr();
		SearchResultFacade.getInstance().removeObserver(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Registered only while resumed, so search results that arrive after onPause are not
		// handled here.
		SearchResultFacade.getInstance().addObserver(this);
		startAr();
		setupWindow();
		super.onResume();
	}

	@SuppressLint("NewApi")
	private void startAr() {
		// loadPoints fails for a map level outside 16 to 19 or with no location fix; the task then
		// leaves instead of showing AR.
		if (arManager.getPointManager().loadPoints()) {
			if (arSession == null) {
				arSession = new ArSetup();
			}
			arSession.attach(this);
			this.setContentView(arSession.rootView);
		}else{
			goBack();
		}
	}

	private void stopAr() {
		if (arSession != null && arSession.rootView != null) {
			// A visible popup is hidden before the session is released.
			if (arSession.controller != null && arSession.controller.popupView != null
					&& arSession.controller.popupView.getVisibility() == View.VISIBLE) {
				arSession.controller.popupView.setVisibility(View.INVISIBLE);
			}
			arSession.release();
			arSession = null;
		}
	}

	public void onBackRequested() {
		goBack();
	}

	/***
	 * AR UI Event Handler
	 */
	public void showFocusedPoi(int index) {
		// index points into the distance-sorted AR list and poiIndex maps it back to the place
		// list; for example points[0] with poiIndex 3 opens the fourth place item. A background
		// point that matched no place keeps poiIndex 0.
		focusIndex = arManager.getPointManager().points.get(index).poiIndex;
		PlaceItem info = ArDataHolder.getPoiList().get(focusIndex);
		if(isStation){
			queryDetailByUid(info.uid);
		} else {
			Bundle bundle = buildPoiBundle(info);
			openDetailPage(bundle, false);
		}
	}

	private void openDetailPage(Bundle bundle, boolean station) {
		// After a pause the session is null, so it is rebuilt here; when loadPoints fails startAr
		// calls goBack and nothing opens.
		if (arSession == null) {
			startAr();
			if (arSession == null) {
				return;
			}
		}

		// Tracking stops before leaving for the detail page.
		arSession.controller.tracker.setRunning(false);
		if (station) {
			TaskManagers.get().startPage(this, BusStationDetailPage.class.getName(),
					bundle);
		} else {
			TaskManagers.get().startPage(this, PoiPlaceDetailPage.class.getName(),
					bundle);
		}
		finish();
	}

	private void queryDetailByUid(String uid) {
		
		// update reacts to notification type 6 by reading a BusResult and opening the station
		// page.
		SearchRequestManager.getInstance().runPoiDetail(new UidQueryTask(uid, null));
		
	}

	public void showPoiFromIndex(int index) {
		String uid = arManager.getPointManager().points.get(index).uid;
		if(isStation){
			queryDetailByUid(uid);
		} else{
			// Uses result type 15, the same one ArDataHolder.getBkgPoints builds points from; when
			// item is null buildBkgBundle returns an empty bundle.
			SearchResponse resultbkg = (SearchResponse) SearchResultFacade.getInstance().getResult(15, 1);
			SearchEntry item = MapDataUtil.findItemByUid(uid, resultbkg);
			Bundle bundle = buildBkgBundle(item);
			openDetailPage(bundle, false);
		}
	}

	/**
	 * Rating and price are copied only for type 0 places with extras, and tel, name and address
	 * only when non-empty, so the detail page receives them as optional keys.
	 */
	private Bundle buildPoiBundle(PlaceItem poi) {
		Bundle bundle = new Bundle();
		bundle.putInt("poiindex", focusIndex);
		bundle.putBoolean("ispoilist", true);
		bundle.putInt("SearchType", 11);
		bundle.putBoolean("fromsearch", true);
		if (poi.extras != null) {
			bundle.putString("placename", (String) poi.extras.get("src_name"));
		}
		bundle.putInt("CenterPtX", centerPoint.x);
		bundle.putInt("CenterPtY", centerPoint.y);
		bundle.putInt("LocX", locPoint.x);
		bundle.putInt("LocY", locPoint.y);
		bundle.putInt("CityId", cityId);
		if (poi.extras != null && poi.type == 0) {
			bundle.putString("placerate", (String) poi.extras.get("overall_rating"));
			bundle.putString("price", (String) poi.extras.get("price"));
		}
		bundle.putString("uid", poi.uid);
		bundle.putInt("poitype", poi.type);

		if (poi.phone != null && poi.phone.length() > 0) {
			bundle.putString("tel", poi.phone);
		}

		if (poi.name != null && poi.name.length() > 0) {
			bundle.putString("poi_name", poi.name);
		}

		if (poi.address != null && poi.address.length() > 0) {
			bundle.putString("poi_addr", poi.address);
		}

		bundle.putInt("poiX", poi.point.x);
		bundle.putInt("poiY", poi.point.y);

		return bundle;
	}

	/**
	 * Same keys as buildPoiBundle without SearchType, place name, rating or price; poiindex is
	 * whatever showFocusedPoi last set.
	 */
	private Bundle buildStationBundle(BusResult detail) {
		Bundle bundle = new Bundle();
		bundle.putInt("poiindex", focusIndex);
		bundle.putBoolean("ispoilist", true);
		bundle.putBoolean("fromsearch", true);
		bundle.putString("uid", detail.uid);
		bundle.putInt("CenterPtX", centerPoint.x);
		bundle.putInt("CenterPtY", centerPoint.y);
		bundle.putInt("LocX", locPoint.x);
		bundle.putInt("LocY", locPoint.y);
		bundle.putInt("CityId", cityId);
		bundle.putInt("poitype", detail.type);
		if (detail.phone != null && detail.phone.length() > 0) {
			bundle.putString("tel", detail.phone);
		}

		if (detail.name != null && detail.name.length() > 0) {
			bundle.putString("poi_name", detail.name);
		}

		if (detail.address != null && detail.address.length() > 0) {
			bundle.putString("poi_addr", detail.address);
		}

		bundle.putInt("poiX", detail.point.x);
		bundle.putInt("poiY", detail.point.y);
		return bundle;
	}

	/**
	 * A null item gives an empty bundle, which is still passed to the detail page.
	 */
	private Bundle buildBkgBundle(SearchEntry item) {
		Bundle bundle = new Bundle();
		if (item != null) {
			bundle.putBoolean("ispoilist", true);
			bundle.putInt("SearchType", 510);
			bundle.putString("uid", item.uid);
			bundle.putBoolean("fromsearch", true);
			bundle.putInt("CityId", cityId);
		}
		return bundle;
	}

	@Override
	public void update(Observable observable, Object data) {
		// The payload must be an Integer, or the cast throws.
		int nType = ((Integer)data).intValue();
		switch (nType) {
		case 6:
			focusDetail = (BusResult) SearchResultFacade.getInstance()
					.getResult(6, 1);
			// A missing station result is ignored and the AR view stays.
			if (focusDetail != null) {
				Bundle bundle = buildStationBundle(focusDetail);
				openDetailPage(bundle, true);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back is consumed; other keys return false without reaching super.
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goBack();
			ret = true;
			break;
		}
		return ret;
	}

	// 设置当前Window默认属性
	private void setupWindow() {
		// 清除强制非全屏标志
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// 全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 设置为横屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
}
