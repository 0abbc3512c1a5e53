package com.baidu.mapframework.common.overlay.item;

/** 事件标记 */
public interface Selectable {
}
