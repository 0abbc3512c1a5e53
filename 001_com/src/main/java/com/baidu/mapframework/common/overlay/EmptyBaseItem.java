package com.baidu.mapframework.common.overlay;

/** 粘性事件：本次启动由外部跳转而来，不做定位跟随 */
public class EmptyBaseItem {
}
