package com.baidu.platform.comapi.map;

public class LayerBinder {
}
