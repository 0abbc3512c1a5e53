package com.baidu.platform.comapi.map;

public class ItemOverlay extends Overlay {
}
