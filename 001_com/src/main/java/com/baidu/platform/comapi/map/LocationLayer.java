package com.baidu.platform.comapi.map;

public class LocationLayer extends LayerBase {
}
