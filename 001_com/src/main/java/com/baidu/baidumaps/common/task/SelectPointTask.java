/*
 * Full-screen task that lets the user tap the shared map to pick a point and returns it to the
 * caller. onShowDefaultContent calls initMapViews, which takes the map view from MapViewManager,
 * makes this task the map controller's config (saving the previous one) and turns off overlook
 * gestures; onDestroy gives both back. A tap reaches onMapClick, which converts screen coordinates
 * to a GeoPoint and shows a bubble labelled by the "pt_sel_type" extra. The bubble tap or the
 * title bar's secondary button then calls submitSelection, which returns the point and city id and
 * finishes. onResume and onMapStatusChanged keep the zoom buttons and scale bar in step with the
 * zoom level.
 */
package com.baidu.baidumaps.common.task;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.FloatMath;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.mapframework.app.fpstack.BaseTask;
import com.baidu.mapframework.common.mapview.BubbleView;
import com.baidu.mapframework.common.mapview.LayerViewCallback;
import com.baidu.mapframework.common.mapview.MapMode;
import com.baidu.mapframework.common.mapview.MapViewManager;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.widget.TitleBar;
import com.baidu.navi.control.NaviMapManager;
import com.baidu.platform.comapi.geo.GeoPoint;
import com.baidu.platform.comapi.map.ItsMapObject;
import com.baidu.platform.comapi.map.MapConfig;
import com.baidu.platform.comapi.map.MapController;
import com.baidu.platform.comapi.map.MapGLSurfaceView;
import com.baidu.platform.comapi.map.MapOverlayItem2;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 选点 - 在地图上点击选点
 *
 */
public class SelectPointTask extends BaseTask
		implements View.OnClickListener, LayerViewCallback, TitleBar.TitleBarListener, MapConfig {
	/**
	 * Zoom limits: at or below 3 zoom-out is disabled, at or above 19 zoom-in is disabled, and the
	 * scale-bar search in refreshZoomState stops once the level leaves this range.
	 */
	private static final int MIN_ZOOM_LEVEL = 3;
	private static final int MAX_ZOOM_LEVEL = 19;

	FrameLayout mapContainer = null;
	LinearLayout flowView = null;

	ImageButton zoomOutButton = null;
	ImageButton zoomInButton = null;

	Button scaleButton = null;
	TextView scaleText = null;
	TextView scaleTextBg = null;

	MapGLSurfaceView mapView = null;
	MapController mapController = null;
	BubbleView bubbleView = null;

	TitleBar titleBar = null;

	/**
	 * Starts at -1; refreshZoomState sets it to the current level when at a limit and to 0 between
	 * the limits.
	 */
	private float lastZoomLevel = -1;

	/**
	 * Used to post the delayed fade-out in onResume; it holds this task only weakly, and onDestroy
	 * clears it.
	 */
	private ActivityHandler handler = new ActivityHandler(this);
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			submitSelection();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPrimaryClick(View v) {
	}

	@Override
	public void onSecondaryClick(View v) {
		submitSelection();
	}

	/**
	 * The bubble is hidden first, then its point is read. Longitude goes in "ptx" and latitude in
	 * "pty", both as E6 integers (degrees times one million, so 116.404 becomes 116404000).
	 */
	private void submitSelection() {
		bubbleView.hide();
		if (mapView != null)
			mapView.requestRender();
		Intent data = new Intent();
		GeoPoint pt = bubbleView.getGeoPoint();
		data.putExtra("ptx", pt.getLongitudeE6());
		data.putExtra("pty", pt.getLatitudeE6());

		// "CityId" is added only when a controller exists, so callers must allow it to be absent.
		if (mapController != null) {
			int cityCode = mapController.getCityId();
			data.putExtra("CityId", cityCode);
		}
		// The result is set before finish so it is delivered with the close.
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onTertiaryClick(View v) {
	}

	@Override
	public void onClick(View v) {
		// The current level is floored before stepping, so from 12.6 zoom-out goes to 11 and
		// zoom-in to 13.
		if (v.getId() == R.id.zoomoutBtn) {
			int zoomLevel = (int) FloatMath.floor(mapView.getLevelScale());
			mapView.setZoomLevel(zoomLevel - 1);
		}
		if (v.getId() == R.id.zoominBtn) {
			int zoomLevel = (int) FloatMath.floor(mapView.getLevelScale());
			mapView.setZoomLevel(zoomLevel + 1);
		}
	}

	@Override
	public void onMapObjectsClick(List<MapOverlayItem2> mapObjArray) {
	}

	@Override
	public void onShowDefaultContent(Intent localIntent) {
		super.onShowDefaultContent(localIntent);

		// The map setup runs before the intent check, so a null intent still leaves the map
		// configured before goBack closes the task.
		initMapViews();

		if (localIntent == null) {
			goBack();
		} else {
			if (bubbleView != null) {
				bubbleView.hide();
				if (mapView != null)
					mapView.requestRender();
			}
		}
	}

	@Override
	public boolean goBack(Bundle animationInfo) {
		if (bubbleView != null) {
			bubbleView.hide();
			if (mapView != null)
				mapView.requestRender();
		}

		return super.goBack(animationInfo);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		MapViewManager.getInstance().updateMapParent(mapContainer, 0);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		MapViewManager.getInstance().updateMapParent(mapContainer, 1);
	}

	/**
	 * Config that was active before this task took over; captured in initMapViews and put back in
	 * onDestroy.
	 */
	private MapConfig previousConfig;

	@Override
	protected void onDestroy() {
		// Restores only while this task is still the config, so a page that replaced it since
		// keeps its own.
		if (mapController != null && mapController.getMapConfig() == this) {
			mapController.setMapConfig(previousConfig);
			// Overlook is off only while a point is picked; the shared map gets it back.
			mapController.setOverlookGestureEnabled(true);
		}
		if (handler != null) {
			// Drops the pending fade-out post so it cannot run after the task is destroyed.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// 暂停地图
		if (mapView != null)
			mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 恢复地图
		if (mapView != null)
			mapView.onResume();

		if (mapView != null) {
			// After 100 ms the flow overlay fades out and is set to GONE when the animation ends.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Animation anim = AnimationUtils.loadAnimation(SelectPointTask.this,
							R.anim.map_flowlayer_fade_out);
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation anim) {
						}

						@Override
						public void onAnimationRepeat(Animation anim) {
						}

						@Override
						public void onAnimationEnd(Animation anim) {
							flowView.setVisibility(View.GONE);
						}
					});
					flowView.startAnimation(anim);
				}
			}, 100);

			// If the shared map view has no parent or sits in another container, it is moved back
			// into this task's container.
			ViewGroup parent = (ViewGroup) mapView.getParent();
			if (parent == null || !parent.equals(mapContainer)) {
				MapViewManager.getInstance().updateMapParent(mapContainer, 0);
			}
		}

		NaviMapManager.getInstance().refreshMap();
		refreshZoomState();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	private void initMapViews() {
		setContentView(R.layout.activity_map_select_point);

		flowView = (LinearLayout) findViewById(R.id.flowview);

		// Views, bubble and listeners are built only on the first call; later calls reuse them but
		// still install this task as the map config below.
		if (mapContainer == null) {
			mapContainer = (FrameLayout) findViewById(R.id.mapview);
			if (mapView == null) {
				mapView = MapViewManager.getInstance().getMapView();
			}
			if (bubbleView == null) {
				// The bubble starts hidden and is added on top of the map inside the same
				// container.
				bubbleView = new BubbleView();
				bubbleView.setClickListener(this);
				bubbleView.hide();
				if (mapView != null)
					mapView.requestRender();
				mapContainer.addView(bubbleView.getView(), bubbleView.getLayoutParams());
			}
			// 查找比例尺相关view
			findScaleViews();

			titleBar = (TitleBar) findViewById(R.id.title_bar);
			titleBar.setRightVisible(false);
			titleBar.setTitle("点击地图选点");
			titleBar.setTitleBarListener(this);

			zoomInButton = (ImageButton) findViewById(R.id.zoominBtn);
			zoomOutButton = (ImageButton) findViewById(R.id.zoomoutBtn);
			zoomInButton.setOnClickListener(this);
			zoomOutButton.setOnClickListener(this);
		} // if(mapContainer==null)

		mapController = mapView.getMapController();
		// The map listener of the page below is handed back in onDestroy.
		if (mapController.getMapConfig() != this) {
			// Saving only when the config differs keeps a second call from recording this task as
			// its own predecessor, which would leave onDestroy nothing earlier to restore.
			previousConfig = mapController.getMapConfig();
		}
		// 3D gestures follow the user's saved preference.
		boolean tmpThreeGesture = AppPrefs.getInstance().is3DGesture();
		mapController.set3DGestureEnabled(tmpThreeGesture);
		mapController.setMapConfig(this);
		mapController.setOverlookGestureEnabled(false);

		mapView.setLongClickable(false);
	}

	/**
	 * Both buttons are enabled first, then at most one is disabled for the limit the map has
	 * reached.
	 */
	private void refreshZoomState() {
		zoomInButton.setEnabled(true);
		zoomOutButton.setEnabled(true);
		if (mapView != null) {
			float zoomLevel = mapView.getLevelScale();
			if (zoomLevel <= MIN_ZOOM_LEVEL) {
				zoomOutButton.setEnabled(false);
				if (lastZoomLevel != zoomLevel)
					lastZoomLevel = zoomLevel;
			} else if (zoomLevel >= MAX_ZOOM_LEVEL) {
				zoomInButton.setEnabled(false);
				if (lastZoomLevel != zoomLevel)
					lastZoomLevel = zoomLevel;
			} else {
				if (lastZoomLevel != 0)
					lastZoomLevel = 0;
			}
			// The scale bar starts at the truncated level: the ground distance for that level
			// divided by the scale factor and rounded up gives its pixel width. For example, 500 m
			// with a factor of 2.5 gives 200 px.
			int levelTmp = (int) zoomLevel;
			int levLen = MapController.getScaleDistance((int) zoomLevel);
			double pixLen = mapController.getScaleFactor();
			int pxLen = (int) Math.ceil(levLen / pixLen);
			// While the bar would be wider than half the screen, the next level's distance is
			// tried. The range check ends the loop by level 20 at the latest, even if the bar
			// never fits.
			while (pxLen > (mapController.getScreenWidth() / 2) && levelTmp >= MIN_ZOOM_LEVEL
					&& levelTmp <= MAX_ZOOM_LEVEL) {
				levelTmp = levelTmp + 1;
				levLen = MapController.getScaleDistance(levelTmp);
				pxLen = (int) Math.ceil(levLen / pixLen);
			}
			updateScaleBar(levLen, pxLen);
		}
	}

	/**
	 * Kilometres use integer division, so 2500 m shows as 2 km and 1999 m as 1 km; below 1000 the
	 * metre value is shown as is.
	 */
	private void updateScaleBar(int length, int px) {
		String txt = null;
		if (length >= 1000) {
			txt = length / 1000 + getString(R.string.kilometer);
		} else {
			txt = length + getString(R.string.meter);
		}
		scaleButton.setWidth(px);
		scaleText.setText(txt);
		// The second label gets the same text; findScaleViews gives it a stroke paint, so it draws
		// as an outline of the same words.
		scaleTextBg.setText(txt);
	}

	private void findScaleViews() {
		scaleButton = (Button) findViewById(R.id.btnScale);
		scaleText = (TextView) findViewById(R.id.btnScaleText);
		scaleTextBg = (TextView) findViewById(R.id.btnScaleTextBG);
		TextPaint tp = scaleTextBg.getPaint();
		// A 3 px stroke style turns the background label's glyphs into outlines.
		tp.setStrokeWidth(3);
		tp.setStyle(Paint.Style.STROKE);
	}

	@Override
	public void onLeftClick(View v) {
		goBack();
	}

	@Override
	public void onRightClick(View v) {
	}

	@Override
	public void onIndoorMapObjectsClick(List<MapOverlayItem2> indoorMapObjArray) {
	}

	@Override
	public void onMapStatusChanged() {
		refreshZoomState();
		NaviMapManager.getInstance().refreshMap();
	}

	@Override
	public void onPoiObjectsClick(List<MapOverlayItem2> poiObjArray) {
	}

	@Override
	public void onRouteObjectsClick(List<MapOverlayItem2> routeObjArray) {
	}

	@Override
	public void onItsObjectsClick(List<ItsMapObject> itsMapObjArray) {
	}

	@Override
	public void onPointClick(int opType, GeoPoint geoPoint, int pointNum) {
	}

	@Override
	public void onBubbleClick(int handling) {
		// A bubble tap submits the shown point, the same as the title bar's secondary button.
		onSecondaryClick(null);
	}

	@Override
	public void onKeywordClick(String keyword) {
	}

	@Override
	public void onMapClick(int x, int y) {
		if (bubbleView != null) {
			bubbleView.hide();
			if (mapView != null)
				mapView.requestRender();
		}
		// The previous bubble is already hidden, so a tap that yields no GeoPoint leaves no bubble
		// on the map.
		GeoPoint geoPt = mapView.getProjection().screenToGeo(x, y);
		if (geoPt != null) {
			if (bubbleView != null) {
				bubbleView.setButtonsVisible(false);
			}
			Intent i = getIntent();
			// Without an intent the type is -1; a missing extra defaults to 0, the start label;
			// any value outside 0 to 4 leaves the tip empty.
			int ptsel_type = -1;
			if (i != null)
				ptsel_type = i.getIntExtra("pt_sel_type", 0);
			// 0: 起点, 1: 终点, 2: 中心点, 3: 途经点, 4: 目的地
			String tip_string = "";
			if (ptsel_type == 0)
				tip_string = getResources().getString(R.string.ptsel_start);
			else if (ptsel_type == 1)
				tip_string = getResources().getString(R.string.ptsel_end);
			else if (ptsel_type == 2)
				tip_string = getResources().getString(R.string.ptsel_center);
			else if (ptsel_type == 3)
				tip_string = getResources().getString(R.string.ptsel_via);
			else if (ptsel_type == 4)
				tip_string = getResources().getString(R.string.ptsel_destination);
			// The bubble's buttons were hidden above, so it shows only the tip at the tapped
			// point.
			bubbleView.show(geoPt, tip_string, null, 0, false, null, MapMode.DEFAULT);
		}
	}

	@Override
	public void onMapObjectFocus(MapOverlayItem2 mapObj) {
	}

	@Override
	public void onMapObjectBlur(MapOverlayItem2 mapObj) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back goes through goBack, which also hides the bubble; other keys return false and are
		// not consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			ret = true;
		}
		return ret;
	}

	/**
	 * Holds the task weakly so pending posts do not keep a finished task alive; messages are
	 * ignored, since only postDelayed runnables are sent in this class.
	 */
	static class ActivityHandler extends Handler {
		WeakReference<SelectPointTask> activity = null;

		public ActivityHandler(SelectPointTask activity) {
			this.activity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message message) {
		}
	}
}
