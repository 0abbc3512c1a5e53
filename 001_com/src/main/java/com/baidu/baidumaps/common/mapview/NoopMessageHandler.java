/*
 * MapMessageHandler that drops every message without reading it or touching the map view, same as
 * IgnoringMessageHandler.
 */
package com.baidu.baidumaps.common.mapview;

import com.baidu.baidumaps.common.event.MessageBase;
import com.baidu.platform.comapi.map.MapGLSurfaceView;

/**
 * Ignores a message.
 */
class NoopMessageHandler implements MapMessageHandler {

    @Override
    public void handle(MapGLSurfaceView mapView, MessageBase data) {
        // do nothing.
    }
}
