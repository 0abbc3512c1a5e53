package com.baidu.mapframework.common.overlay.item;

/** 地图状态变化（级别、中心等） */
public class StubOverlayItem {
}
