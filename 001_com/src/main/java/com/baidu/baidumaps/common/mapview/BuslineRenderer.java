/*
 * Draws a bus line from a PoiResult message, which MapRenderDispatcher routes here: the whole map
 * and the bus-line overlay are cleared first, then the message's JSON is loaded into the overlay,
 * which is made visible and refreshed.
 */
package com.baidu.baidumaps.common.mapview;

import com.baidu.baidumaps.common.event.MessageBase;
import com.baidu.baidumaps.common.event.PoiResult;
import com.baidu.mapframework.common.mapview.MapViewUtils;
import com.baidu.platform.comapi.map.BusLineOverlay;
import com.baidu.platform.comapi.map.MapGLSurfaceView;
import com.baidu.platform.comapi.parser.TransitDetail;

class BuslineRenderer implements MapMessageHandler {

    @Override
    public void handle(MapGLSurfaceView view, MessageBase data) {
        // The cast relies on the dispatcher sending only PoiResult messages to this handler.
        PoiResult buslineRenderEvent = (PoiResult) data;
        String strJson = buslineRenderEvent.json;
        TransitDetail.StationGroup stationGroup = buslineRenderEvent.stationGroup;
        MapViewUtils.clearMap();
        BusLineOverlay.getInstance().clear();
        BusLineOverlay.getInstance().setData(strJson);
        BusLineOverlay.getInstance().setVisible(true);
        BusLineOverlay.getInstance().refresh();
    }
}
