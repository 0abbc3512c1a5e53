/*
 * Contract for reacting to one MessageBase by acting on the given map view.
 */
package com.baidu.baidumaps.common.mapview;

import com.baidu.baidumaps.common.event.MessageBase;
import com.baidu.platform.comapi.map.MapGLSurfaceView;

interface MapMessageHandler {

    void handle(MapGLSurfaceView mapView, MessageBase data);
}
