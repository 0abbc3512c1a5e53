package com.baidu.mapframework.common.overlay;

/** 地图就绪 */
public class MapReadyEvent {
}
