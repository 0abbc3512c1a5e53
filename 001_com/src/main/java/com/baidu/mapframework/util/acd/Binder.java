package com.baidu.mapframework.util.acd;

/**
 * A target of ActionBinding, told once its click handlers are bound.
 */
public interface Binder {
    void onBinded();
}
