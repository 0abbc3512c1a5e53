package com.baidu.components.platform.api;

/**
 * 业务引擎对外提供接口
 * 
 */
public interface MapComponentApi extends CommonApi, NaviApi {
}
