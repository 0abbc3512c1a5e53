package com.baidu.platform.comapi.map;

public class DatasetOverlay extends LayerBase {
}
