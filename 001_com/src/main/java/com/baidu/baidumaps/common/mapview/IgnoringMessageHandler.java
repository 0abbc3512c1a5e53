/*
 * MapMessageHandler whose handle returns at once, leaving the map view and message untouched; it
 * behaves exactly like NoopMessageHandler.
 */
package com.baidu.baidumaps.common.mapview;

import com.baidu.baidumaps.common.event.MessageBase;
import com.baidu.platform.comapi.map.MapGLSurfaceView;

/**
 * Ignores a message.
 */
class IgnoringMessageHandler implements MapMessageHandler {

    @Override
    public void handle(MapGLSurfaceView mapView, MessageBase data) {
        // nothing to do.
    }
}
