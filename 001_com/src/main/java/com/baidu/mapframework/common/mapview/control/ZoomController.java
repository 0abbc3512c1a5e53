/*
 * Keeps the zoom buttons and the scale bar in step with the map's zoom level, which the buttons
 * keep within 3 through 19. Each button steps the level by one and then enables or disables itself
 * at the limits, showing a toast when a limit is reached. StubOverlayItem and StubLayerItem events
 * re-read the map's level and refresh both the buttons and the scale bar. lastZoomLevel remembers
 * the last level handled, so repeated updates for the same level do nothing.
 */
package com.baidu.mapframework.common.mapview.control;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.mapframework.common.mapview.MapViewManager;
import com.baidu.mapframework.common.overlay.item.StubLayerItem;
import com.baidu.mapframework.common.overlay.item.StubOverlayItem;
import com.baidu.mapframework.stats.ActionLogger;
import com.baidu.mapframework.util.acd.Binder;
import com.baidu.mapframework.util.acd.Binding;
import com.baidu.mapframework.util.acd.Id;
import com.baidu.mapframework.util.acd.Stateful;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.platform.comapi.map.MapController;
import com.baidu.platform.comapi.map.MapGLSurfaceView;

import de.greenrobot.event.EventBus;

/**
 * 地图放大缩小操控制器
 * 
 * 当地图级别发生变化（如：放大、缩小、缩放比例尺切换），控制器中相关按钮、比例尺线段等等随之变化
 * 
 */
public class ZoomController implements Binder, Stateful {
	private ImageButton zoomInButton;
	private ImageButton zoomOutButton;
	private View scaleContainer;
	private TextView scaleText;
	private TextView scaleBackgroundText;

	// ---------------------------------------------------------
	// Life Cycle
	// ---------------------------------------------------------

	public ZoomController(final View parent) {
		this.appContext = parent.getContext().getApplicationContext();
		zoomInButton = (ImageButton) parent.findViewById(R.id.zoom_in);
		zoomOutButton = (ImageButton) parent.findViewById(R.id.zoom_out);
		scaleContainer = parent.findViewById(R.id.map_scale_container);
		scaleText = (TextView) parent.findViewById(R.id.map_scale);
		scaleBackgroundText = (TextView) parent.findViewById(R.id.map_scale_bg);

		// Draws the background copy of the scale text as a stroke of width 3, giving an outline
		// around the same text shown in scaleText.
		Paint paint = scaleBackgroundText.getPaint();
		paint.setStrokeWidth(3);
		paint.setStyle(Paint.Style.STROKE);

		mapView = MapViewManager.getInstance().getMapView();

		// The level is truncated to an int. Because lastZoomLevel is still 0, this first update
		// sets the button states without showing any toast.
		final int zoomLevel = (int) mapView.getLevelScale();
		updateZoomButtons(zoomLevel);
		updateScaleBar(zoomLevel);
	}

	/**
	 * 用户点击Zoom In按钮，增加地图缩放率（不会缩放到地图最大级别）
	 * 
	 * @param view
	 */
	@Binding(@Id(R.id.zoom_in))
	private void onZoomInClick(final View view) {
		// 统计点击
		ActionLogger.getInstance().send("BaseMapPG.zoomButton");
		int currentZoomLevel = (int) mapView.getLevelScale();
		// A click updates only the buttons; the scale bar changes only when the event handlers
		// run. For example, at level 18 a click sets 19, disables zoom in and shows the max-level
		// toast, because lastZoomLevel is no longer 0.
		if (currentZoomLevel < 19) {
			// 设置地图级别
			mapView.setZoomLevel(++currentZoomLevel);
			updateZoomButtons(currentZoomLevel);
		}
		// else already on max level
	}

	/**
	 * 用户点击Zoom Out按钮，减低地图缩放率（不会缩放到地图最小级别）
	 * 
	 * @param view
	 */
	@Binding(@Id(R.id.zoom_out))
	private void onZoomOutClick(final View view) {
		// 统计点击
		ActionLogger.getInstance().send("BaseMapPG.shrinkButton");
		int currentZoomLevel = (int) mapView.getLevelScale();
		if (currentZoomLevel > 3) {
			// 设置地图级别
			mapView.setZoomLevel(--currentZoomLevel);
			updateZoomButtons(currentZoomLevel);
		}
		// else already on min level
	}

	private void updateZoomButtons(final int zoomLevel) {
		// Each else-if test is the complement of its if test, so for every new level each button
		// ends up either enabled or disabled. The toasts fire only on an exact hit of 19 or 3, and
		// only after a first update has run.
		if (zoomLevel != lastZoomLevel) {
			// 最大级别，禁用Zoom in按钮
			if (zoomLevel >= 19) {
				zoomInButton.setEnabled(false);
			} else if (zoomLevel < 19) {
				zoomInButton.setEnabled(true);
			}

			// 最小级别，禁用Zoom out按钮
			if (zoomLevel <= 3) {
				zoomOutButton.setEnabled(false);
			} else if (zoomLevel > 3) {
				zoomOutButton.setEnabled(true);
			}

			// 提示用户缩放级别发生变化
			if (lastZoomLevel != 0
					&& zoomLevel == 19) {
				MessageToast.showMessage(appContext, R.string.zoom_to_max);
			}
			if (lastZoomLevel != 0
					&& zoomLevel == 3) {
				MessageToast.showMessage(appContext, R.string.zoom_to_min);
			}

			// 保存状态
			lastZoomLevel = zoomLevel;
		}
	}

	/**
	 * 设置比例尺大小
	 * 
	 * @param zoomLevel
	 */
	private void updateScaleBar(final int zoomLevel) {
		if (scaleContainer.getVisibility() != View.VISIBLE) {
			scaleContainer.setVisibility(View.VISIBLE);
		}

		String text;
		// Distances of 1000 or more are shown in kilometres by integer division, so a distance of
		// 2500 gives " 2公里 " and 999 stays " 999米 ". The same string goes into both text views.
		int scale = MapController.getScaleDistance(zoomLevel);
		if (scale >= 1000) {
			scale /= 1000;
			text = String.format(" %d公里 ", scale);
		} else {
			text = String.format(" %d米 ", scale);
		}
		scaleBackgroundText.setText(text);
		scaleText.setText(text);
	}

	// ---------------------------------------------------------
	// Binder
	// ---------------------------------------------------------

	/**
	 * @see Binder#onBinded()
	 */
	@Override
	public void onBinded() {
		// do nothing
	}

	// ---------------------------------------------------------
	// Stateful
	// ---------------------------------------------------------

	@Override
	public void onStateCreate() {
		// 注册事件总线
		EventBus.getDefault().registerSticky(this);
	}

	@Override
	public void onStateDestroy() {
		// 注销事件总线
		EventBus.getDefault().unregister(this);
	}

	// ---------------------------------------------------------
	// Service Events
	// ---------------------------------------------------------

	// 地图管理
	private void onEventMainThread(final StubOverlayItem overlayItem) {
		// The level is read from the map rather than taken from lastZoomLevel, so a change made in
		// any way is picked up here.
		final int actualZoomLevel = (int) mapView.getLevelScale();
		updateZoomButtons(actualZoomLevel);
		updateScaleBar(actualZoomLevel);
	}

	private void onEventMainThread(final StubLayerItem item) {
		final int actualZoomLevel = (int) mapView.getLevelScale();
		updateZoomButtons(actualZoomLevel);
		updateScaleBar(actualZoomLevel);

	}

	// ---------------------------------------------------------
	// Fields
	// ---------------------------------------------------------

	private MapGLSurfaceView mapView;
	private Context appContext;
	/**
	 * Zero until the first updateZoomButtons call; zero is treated as no previous level, which
	 * suppresses the limit toasts.
	 */
	private int lastZoomLevel;
}
