package com.baidu.mapframework.common.overlay.item;

/** 收藏图层打开 */
public class MultiLayerItem extends LayerItem implements Selectable, Expandable {
}
