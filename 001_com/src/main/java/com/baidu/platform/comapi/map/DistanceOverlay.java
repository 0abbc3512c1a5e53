package com.baidu.platform.comapi.map;

public class DistanceOverlay extends LayerBase {
}
