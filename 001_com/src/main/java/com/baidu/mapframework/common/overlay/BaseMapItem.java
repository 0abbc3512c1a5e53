package com.baidu.mapframework.common.overlay;

/** 地图相关事件的基类 */
public class BaseMapItem {
}
