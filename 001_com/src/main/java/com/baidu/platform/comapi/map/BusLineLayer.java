package com.baidu.platform.comapi.map;

public class BusLineLayer extends LayerBase {
}
