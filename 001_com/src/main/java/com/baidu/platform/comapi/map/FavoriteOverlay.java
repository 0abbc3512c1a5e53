package com.baidu.platform.comapi.map;

public class FavoriteOverlay extends LayerBase {
}
