package com.baidu.mapframework.common.overlay.item;

/** 0 把地图 View 放入容器，1 移出 */
public class TypeConstants {
    public final int type;

    public TypeConstants(int type) {
        this.type = type;
    }
}
