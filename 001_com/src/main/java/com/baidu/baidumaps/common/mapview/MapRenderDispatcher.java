/*
 * Routes map bus events to the map view while BaseMapFragment has it registered. MessageBase
 * events are looked up by their exact runtime class, PoiInfo going to PoiMessageHandler and
 * PoiResult to BuslineRenderer, so subclasses and unmapped types are dropped. OverlayList events
 * empty and hide each listed overlay, and StubLayerItem, posted after engine start, calls
 * EngineStartHandler.
 */
package com.baidu.baidumaps.common.mapview;

import com.baidu.baidumaps.common.event.MessageBase;
import com.baidu.baidumaps.common.event.PoiInfo;
import com.baidu.baidumaps.common.event.PoiResult;
import com.baidu.mapframework.common.overlay.OverlayList;
import com.baidu.mapframework.common.overlay.item.StubLayerItem;
import com.baidu.platform.comapi.map.LayerBase;
import com.baidu.platform.comapi.map.MapGLSurfaceView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

final class MapRenderDispatcher {
    private static final String TAG = MapRenderDispatcher.class.getSimpleName();

    private MapGLSurfaceView mapView;

    private Map<Class<?>, MapMessageHandler> renderers;

    MapRenderDispatcher() {
        this.renderers = new HashMap<Class<?>, MapMessageHandler>(24);
        this.renderers.put(PoiInfo.class, new PoiMessageHandler());
        this.renderers.put(PoiResult.class, new BuslineRenderer());
    }

    public void setMapView(MapGLSurfaceView mapView) {
        // Only the first non-null view is kept; later calls on the same instance do not replace
        // it.
        if (this.mapView == null) {
            this.mapView = mapView;
        }
    }

    void registerEvents() {
        EventBus.getDefault().register(this);
    }

    void unregisterEvents() {
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unused")
    private void onEventMainThread(MessageBase data) {
        MapMessageHandler render = renderers.get(data.getClass());
        // Messages that arrive before setMapView, or that have no handler, are dropped.
        if (mapView != null && render != null) {
            render.handle(mapView, data);
        }
    }
    
    @SuppressWarnings("unused")
    private void onEventMainThread(OverlayList event) {
        List<LayerBase> innerOverlays = event.getOverlays();
        for (LayerBase overlay : innerOverlays) {
            // Each overlay is cleared, emptied, hidden and then refreshed, so the refresh redraws
            // it with no content.
            overlay.clear();
            overlay.setData(null);
            overlay.setVisible(false);
            overlay.refresh();
        }
    }

    @SuppressWarnings("unused")
    private void onEventMainThread(StubLayerItem event) {
        EngineStartHandler.getInstance().onEngineStart();
    }
}
