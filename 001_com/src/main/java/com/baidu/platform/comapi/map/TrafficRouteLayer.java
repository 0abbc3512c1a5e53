package com.baidu.platform.comapi.map;

public class TrafficRouteLayer extends LayerBase {
}
