package com.baidu.platform.comapi.map;

public class RouteOverlay extends LayerBase {
}
