/*
 * Moves the map view to a bus line or a single station, and manages a one-marker tap overlay.
 * Before each move, the bus detail JSON is posted on the default EventBus as a PoiResult event.
 * showBusLine fits the camera to the line's bounding box and showStation centers on the station at
 * level 16. Both then animate through the map view manager's controller.
 */
package com.baidu.baidumaps.poi.controller;

import android.graphics.drawable.Drawable;

import com.baidu.baidumaps.common.event.PoiResult;
import com.baidu.mapframework.app.mvc.BaseController;
import com.baidu.mapframework.common.mapview.MapStatusSource;
import com.baidu.mapframework.common.mapview.MapStatusSourceImpl;
import com.baidu.mapframework.common.mapview.MapTapOverlay;
import com.baidu.mapframework.common.mapview.MapViewManager;
import com.baidu.platform.comapi.geo.GeoPoint;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.map.MapControl;
import com.baidu.platform.comapi.map.MapOverlayItem;
import com.baidu.platform.comapi.map.MapStatus;
import com.baidu.platform.comapi.parser.TransitDetail.StationGroup;

import de.greenrobot.event.EventBus;

public class PoiMapController extends BaseController {

    /**
     * Removes the tap overlay, posts the JSON, then takes the zoom fitting the line's bounds and
     * centers on the box midpoint. Bounds (100,200) to (300,400) give center (200,300).
     */
    public void showBusLine(StationGroup line, String busDetailJson) {

        MapTapOverlay.getInstance().removeFromMap();
        MapStatusSource provider = MapStatusSourceImpl.getInstance();
        postBusDetail(busDetailJson);
        MapBound bound = new MapBound();
        bound.leftBottomPt = line.lineInfo.leftBottomPt;
        bound.rightTopPt = line.lineInfo.rightTopPt;
        float level = provider.getZoomForBound(bound);
        MapStatus mapSt = provider.getMapStatus();
        mapSt.centerPtX = (bound.leftBottomPt.x + bound.rightTopPt.x) / 2;
        mapSt.centerPtY = (bound.leftBottomPt.y + bound.rightTopPt.y) / 2;
        // The fitted zoom is cut to a whole level, so 14.7 becomes 14.
        mapSt.level = (int) level;
        MapViewManager.getInstance().getMapController().animateTo(mapSt, 300);
    }

    public void showStation(StationGroup.StationPoint station, String strJson) {
        // A null station does nothing: no event is posted and the map is not moved.
        if (station == null) {
            return;
        }
        postBusDetail(strJson);
        MapStatusSource provider = MapStatusSourceImpl.getInstance();
        MapStatus mapSt = provider.getMapStatus();
        mapSt.centerPtX = station.point.x;
        mapSt.centerPtY = station.point.y;
        mapSt.level = 16.0f;
        MapViewManager.getInstance().getMapController().animateTo(mapSt, 300);
    }

    private void postBusDetail(String strJson) {
        PoiResult event = new PoiResult();
        event.json = strJson;
        EventBus.getDefault().post(event);
    }

    public void addMarker(Point pt, Drawable marker) {
        // GeoPoint is built with the point's y first and x second.
        GeoPoint geoPt = new GeoPoint(pt.y, pt.x);
        MapOverlayItem item = new MapOverlayItem(geoPt, "", "");
        item.setMarker(marker);
        // Clearing before adding keeps at most one marker in the tap overlay.
        MapTapOverlay.getInstance().clear();
        MapTapOverlay.getInstance().addItem(item);
        MapTapOverlay.getInstance().addToMap();
    }

    /**
     * Empties the tap overlay and the map control, then hides and refreshes the map control so the
     * cleared state is drawn.
     */
    public void clearOverlay() {
        MapTapOverlay.getInstance().clear();
        MapControl.getInstance().clear();
        MapControl.getInstance().setVisible(false);
        MapControl.getInstance().refresh();
    }

}
