package com.baidu.baidumaps.common.mapview;

import com.baidu.baidumaps.common.event.MessageBase;
import com.baidu.platform.comapi.map.MapGLSurfaceView;

/**
 * Renderer whose render does nothing.
 */
class EmptyRenderer implements MapRenderer {

    @Override
    public void render(MapGLSurfaceView view, MessageBase data) {
    }
}
