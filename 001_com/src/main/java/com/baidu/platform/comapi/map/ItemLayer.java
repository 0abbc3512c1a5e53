package com.baidu.platform.comapi.map;

public class ItemLayer extends LayerBase {
}
