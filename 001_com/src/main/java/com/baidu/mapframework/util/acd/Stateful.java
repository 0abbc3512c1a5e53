package com.baidu.mapframework.util.acd;

/**
 * Something created and destroyed together with its owner.
 */
public interface Stateful {
    void onStateCreate();

    void onStateDestroy();
}
