package com.baidu.mapframework.common.overlay.item;

/** 收藏图层关闭 */
public class ClickableLayerItem extends LayerItem implements Clickable {
}
