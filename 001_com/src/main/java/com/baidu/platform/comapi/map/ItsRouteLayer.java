package com.baidu.platform.comapi.map;

public class ItsRouteLayer extends LayerBase {
}
