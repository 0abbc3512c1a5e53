package com.baidu.mapframework.common.overlay;

/** 收到一次定位结果 */
public class MapItemStub {
}
