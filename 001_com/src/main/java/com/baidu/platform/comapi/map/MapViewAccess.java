package com.baidu.platform.comapi.map;

/**
 * 控制器访问地图 View 的入口：请求重绘。
 */
public interface MapViewAccess {
    void requestRedraw();
}
