package com.baidu.mapframework.common.overlay.item;

/** 关闭气泡 */
public class ClickableOverlayItem extends BaseOverlayItem implements Clickable {
}
