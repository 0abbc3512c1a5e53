package com.baidu.mapframework.common.overlay.item;

/** 室内图打开 */
public class SelectableGenericItem extends GenericItem implements Selectable {
}
