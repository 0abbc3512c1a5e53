package com.baidu.platform.comapi.map;

public class PoiBackgroundOverlay extends LayerBase {
}
