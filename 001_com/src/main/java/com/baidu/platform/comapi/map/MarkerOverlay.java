package com.baidu.platform.comapi.map;

public class MarkerOverlay extends LayerBase {
}
