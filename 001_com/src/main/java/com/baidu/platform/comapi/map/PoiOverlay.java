package com.baidu.platform.comapi.map;

public class PoiOverlay extends LayerBase {
}
