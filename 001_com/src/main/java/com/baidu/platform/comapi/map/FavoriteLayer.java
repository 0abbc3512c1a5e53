package com.baidu.platform.comapi.map;

public class FavoriteLayer extends LayerBase {
}
