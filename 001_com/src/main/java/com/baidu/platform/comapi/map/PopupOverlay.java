package com.baidu.platform.comapi.map;

public class PopupOverlay extends LayerBase {
}
