package com.baidu.mapframework.common.overlay.item;

/** 室内图关闭 */
public class ClickableGenericItem extends GenericItem implements Clickable {
}
