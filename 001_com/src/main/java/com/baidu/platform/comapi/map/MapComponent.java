/*
 * release has an empty body, so calling it changes nothing.
 */
package com.baidu.platform.comapi.map;

/**
 * 地图组件的进程级入口。地图视图与底图由MapGLSurfaceView自行释放，这里没有另外持有的状态。
 */
public class MapComponent {
    public static void release() {
    }
}
