package com.baidu.platform.comapi.map;

public class PoiLayer extends LayerBase {
}
