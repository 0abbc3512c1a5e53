/*
 * Message handler that ignores every message it is given.
 */
package com.baidu.baidumaps.common.mapview;

import com.baidu.baidumaps.common.event.MessageBase;
import com.baidu.platform.comapi.map.MapGLSurfaceView;

class EmptyRenderer implements MapMessageHandler {

    @Override
    public void handle(MapGLSurfaceView view, MessageBase data) {
    }
}
