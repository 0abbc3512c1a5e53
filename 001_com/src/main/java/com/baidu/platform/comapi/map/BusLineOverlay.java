package com.baidu.platform.comapi.map;

public class BusLineOverlay extends LayerBase {
}
