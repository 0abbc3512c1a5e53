package com.baidu.platform.comapi.map;

public class MarkerLayer extends LayerBase {
}
