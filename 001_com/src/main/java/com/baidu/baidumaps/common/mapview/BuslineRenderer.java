package com.baidu.baidumaps.common.mapview;

import com.baidu.baidumaps.common.event.MessageBase;
import com.baidu.baidumaps.common.event.PoiResult;
import com.baidu.mapframework.common.mapview.MapViewUtils;
import com.baidu.platform.comapi.map.BuslineOverlay;
import com.baidu.platform.comapi.map.MapGLSurfaceView;
import com.baidu.platform.comapi.parser.BusLineInfo;

/**
 * Draws a bus line from the PoiResult's JSON. The whole map and the bus line overlay are cleared
 * first, so only this line remains.
 */
class BuslineRenderer implements MapMessageHandler {

    @Override
    public void handle(MapGLSurfaceView view, MessageBase data) {
        PoiResult buslineRenderEvent = (PoiResult) data;
        String strJson = buslineRenderEvent.jsonData;
        BusLineInfo.StationGroup stationGroup = buslineRenderEvent.stationGroup;
        MapViewUtils.clearMap();
        BuslineOverlay.getInstance().clear();
        // setVisible and then update must follow setData so the new line is drawn.
        BuslineOverlay.getInstance().setData(strJson);
        BuslineOverlay.getInstance().setVisible(true);
        BuslineOverlay.getInstance().update();
    }
}
