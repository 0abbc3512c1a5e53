package com.baidu.platform.comapi.map;

public class LocationOverlay extends LayerBase {
}
