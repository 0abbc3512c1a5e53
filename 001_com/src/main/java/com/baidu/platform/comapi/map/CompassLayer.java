package com.baidu.platform.comapi.map;

public class CompassLayer extends LayerBase {
}
