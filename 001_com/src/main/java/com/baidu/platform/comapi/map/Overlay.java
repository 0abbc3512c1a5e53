package com.baidu.platform.comapi.map;

/** 地图覆盖物；type 27 为 ItemOverlay，layerId 为底图图层 id（0 未添加） */
public class Overlay {
    public int type;
    public int layerId;
}
