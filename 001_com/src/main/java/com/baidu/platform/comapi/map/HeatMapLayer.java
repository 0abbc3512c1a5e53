package com.baidu.platform.comapi.map;

public class HeatMapLayer extends LayerBase {
}
