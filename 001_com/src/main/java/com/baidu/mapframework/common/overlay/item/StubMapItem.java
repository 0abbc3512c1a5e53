package com.baidu.mapframework.common.overlay.item;

/** 地图 View 已重新放入容器 */
public class StubMapItem {
}
