package com.baidu.platform.comapi.map;

public class PopupLayer extends LayerBase {
}
