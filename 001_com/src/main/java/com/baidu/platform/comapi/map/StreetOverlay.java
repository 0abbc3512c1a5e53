package com.baidu.platform.comapi.map;

public class StreetOverlay extends LayerBase {
}
