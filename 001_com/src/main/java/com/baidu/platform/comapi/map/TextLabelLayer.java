package com.baidu.platform.comapi.map;

public class TextLabelLayer extends LayerBase {
}
