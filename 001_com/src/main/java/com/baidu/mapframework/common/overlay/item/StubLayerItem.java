package com.baidu.mapframework.common.overlay.item;

/** 粘性事件：底图引擎已启动 */
public class StubLayerItem {
}
