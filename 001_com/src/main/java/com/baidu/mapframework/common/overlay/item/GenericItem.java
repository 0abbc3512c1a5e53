package com.baidu.mapframework.common.overlay.item;

/** 室内图开关事件的基类 */
public class GenericItem {
}
