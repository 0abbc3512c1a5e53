/*
 * Immutable event telling whether the layer panel should be shown (true) or hidden.
 */
package com.baidu.mapframework.common.overlay.item;

/** 图层面板显示/隐藏 */
public class VisibilityFlag {
    private final boolean visible;

    public VisibilityFlag(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
