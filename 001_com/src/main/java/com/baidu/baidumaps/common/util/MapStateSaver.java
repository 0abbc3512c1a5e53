/*
 * Saves the map camera (center, rotation, overlook and zoom level) and the visibility of five
 * overlay singletons, hides those overlays plus the popup, and later puts the saved state back.
 * captureState must run before restoreState; otherwise restore applies the field defaults of zero
 * and false. Each capture overwrites the previous snapshot, so only one level of save and restore
 * is held.
 */
package com.baidu.baidumaps.common.util;

import com.baidu.platform.comapi.map.BusLineOverlay;
import com.baidu.platform.comapi.map.FavoriteOverlay;
import com.baidu.platform.comapi.map.LocationOverlay;
import com.baidu.platform.comapi.map.MapController;
import com.baidu.platform.comapi.map.MapStatus;
import com.baidu.platform.comapi.map.PoiOverlay;
import com.baidu.platform.comapi.map.PopupOverlay;
import com.baidu.platform.comapi.map.RouteOverlay;

public class MapStateSaver {

	/**
	 * 使用这个变量保存地图底图的状态
	 */
	int originX;
	int originY;
	int rotation;
	int overlook;
	float zoomLevel;

	/**
	 * 保存图层是否显示
	 */
	boolean poiOverlayShown;
	boolean busLineOverlayShown;
	boolean routeOverlayShown;
	boolean favoriteOverlayShown;
	boolean locationOverlayShown;

	
	/**
	 * 使用这个变量来控制mapController
	 */
	MapController mapController = null;
	
    /**
    * 构造函数 
    * @param controller
    */
    public MapStateSaver(MapController controller) {
        mapController = controller;
    }
    
	/**
	 * 保存底图状态和图层状态
	 */
	public void captureState() {
		// save geo
		MapStatus status = mapController.getMapStatus();
		// The center is cast to int, so any fractional part is lost when the state is restored.
		originX = (int) status.centerPtX;
		originY = (int) status.centerPtY;
		rotation = status.rotation;
		overlook = status.overlooking;
		zoomLevel = status.level;

		// save layers'flag
		poiOverlayShown = PoiOverlay.getInstance().isVisible();
		routeOverlayShown = RouteOverlay.getInstance().isVisible();
		busLineOverlayShown = BusLineOverlay.getInstance().isVisible();
		favoriteOverlayShown = FavoriteOverlay.getInstance().isVisible();
		locationOverlayShown = LocationOverlay.getInstance().isVisible();

		// clear layers
		PoiOverlay.getInstance().setVisible(false);
		RouteOverlay.getInstance().setVisible(false);
		BusLineOverlay.getInstance().setVisible(false);
		FavoriteOverlay.getInstance().setVisible(false);
		LocationOverlay.getInstance().setVisible(false);
		PopupOverlay.getInstance().setVisible(false);
	}

	
	/**
	 * 恢复底图状态和图层状态
	 */
	public void restoreState() {
		// restore geo
		MapStatus status = mapController.getMapStatus();
		// A zero animation time applies the saved camera at once.
		status.animationTime = 0;
		status.centerPtX = originX;
		status.centerPtY = originY;
		status.rotation = rotation;
		status.overlooking = overlook;
		status.level = zoomLevel;
		// Only the saved fields are changed on the status object from getMapStatus, so its other
		// fields keep their current values.
		mapController.setMapStatus(status);

		// restore flag of layers
		PoiOverlay.getInstance().setVisible(poiOverlayShown);
		RouteOverlay.getInstance().setVisible(routeOverlayShown);
		BusLineOverlay.getInstance().setVisible(busLineOverlayShown);
		FavoriteOverlay.getInstance().setVisible(favoriteOverlayShown);
		LocationOverlay.getInstance().setVisible(locationOverlayShown);

		
		// The popup's visibility is never saved, so after a restore it is always hidden.
		if (PopupOverlay.getInstance().isVisible()) {
			PopupOverlay.getInstance().setVisible(false);
		}
	}

}
