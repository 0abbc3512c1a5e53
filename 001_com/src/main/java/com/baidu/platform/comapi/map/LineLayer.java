package com.baidu.platform.comapi.map;

public class LineLayer extends LayerBase {
}
