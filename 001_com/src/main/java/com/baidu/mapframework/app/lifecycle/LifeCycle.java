package com.baidu.mapframework.app.lifecycle;

/**
 * Marker super-interface of FpPage.
 */
public interface LifeCycle {
}
