package com.baidu.platform.comapi.map;

public class PointLayer extends LayerBase {
}
