/*
 * Immutable event carrying one compass angle as an int, fixed when it is built.
 */
package com.baidu.mapframework.common.overlay;

/** 罗盘角度 */
public class AngleHolder {
    private final int angle;

    public AngleHolder(int angle) {
        this.angle = angle;
    }

    public int getAngle() {
        return angle;
    }
}
