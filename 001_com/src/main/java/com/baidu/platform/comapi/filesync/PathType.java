/*
 * Says where a module's current files live: cache slot A, cache slot B or the APK assets.
 */
package com.baidu.platform.comapi.filesync;

/**
 * 离线资源包的存放路径类型
 *
 */
public enum PathType {
    PATHA,
    PATHB,
    ASSETS
}
