package com.baidu.platform.comapi.map;

public class BaseMapLayer extends LayerBase {
}
