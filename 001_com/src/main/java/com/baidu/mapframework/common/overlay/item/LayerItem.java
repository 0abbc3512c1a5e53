package com.baidu.mapframework.common.overlay.item;

/** 图层开关事件的基类 */
public class LayerItem {
}
