/*
 * Lists four working modes of the map.
 */
package com.baidu.mapframework.common.mapview;

/**
 * 地图几种工作模式.
 */
public enum MapMode {
    MYPOSLOCATION,

    NORMAL,

    RICH, 

    DEFAULT,
    
}
