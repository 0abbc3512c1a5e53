/*
 * Callback pair through which a listener learns that a given map view has resumed or paused.
 */
package com.baidu.platform.comapi.map;

public interface MapLifecycleListener {
    void onResume(MapGLSurfaceView view);
    void onPause(MapGLSurfaceView view);
}
