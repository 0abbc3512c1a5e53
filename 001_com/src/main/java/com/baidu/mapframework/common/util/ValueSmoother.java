/*
 * Smooths successive float values against the last result, which starts at 0 and is kept between
 * calls.
 */
package com.baidu.mapframework.common.util;

/**
 * 值平滑，差值超过180时直接取新值
 *
 */
public class ValueSmoother {
    private float smoothedValue;
    private float barrier = 2.0f;

    public ValueSmoother(float barrier) {
        super();
        this.barrier = barrier;
    }
    
    public ValueSmoother() {
        super();
    }


    /**
     * 根据值的变化阀值分别进行平滑
     */
    public float smooth(float value){
        smoothedValue = smoothStep(smoothedValue, value, barrier);
        return smoothedValue;
    }
    
    /**
     * Within 180 but past barrier, old and new are averaged, and within barrier the old value
     * stays; e.g. old 10, barrier 2: new 15 gives 12.5, new 11 keeps 10, new 200 jumps to 200.
     */
    private float smoothStep(final float oldV ,final float newV, float barrier) {
        float value = oldV;
        float v = oldV - newV;
        if (v > 180 || v < -180) {
            value = newV;
        } else if (v < -barrier || barrier < v) {
            value = (oldV + newV) / 2;
        }
        return value;
    }
}
