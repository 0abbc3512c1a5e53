/*
 * Single-instance enum whose init() body is empty.
 */
package com.baidu.platform.comapi.appinit;

/**
 * 应用级初始化入口，在引擎启动前调用；目前没有需要提前准备的内容
 */
public enum AppInitializer {
    INSTANCE;

    public void init() {
    }
}
