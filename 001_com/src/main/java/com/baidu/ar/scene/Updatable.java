package com.baidu.ar.scene;

/**
 * Advanced once per frame; timeDelta is in seconds.
 */
public interface Updatable {
    boolean update(float timeDelta);
}
