package com.baidu.mapframework.common.overlay.item;

/** 地图气泡事件的基类 */
public class BaseOverlayItem {
}
