package com.baidu.platform.comapi.map;

public class TrafficLayer extends LayerBase {
}
