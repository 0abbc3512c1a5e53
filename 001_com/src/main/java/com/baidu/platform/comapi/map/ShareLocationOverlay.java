package com.baidu.platform.comapi.map;

public class ShareLocationOverlay extends LayerBase {
}
