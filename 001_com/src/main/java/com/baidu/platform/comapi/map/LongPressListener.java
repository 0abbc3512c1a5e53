/*
 * GestureController calls onMotionEvent only while long press is enabled, and onSingleTapUp
 * defaults to doing nothing.
 */
package com.baidu.platform.comapi.map;

import android.view.MotionEvent;

/** 地图 View 的触摸监听：长按，以及没有手势监听消费的单击 */
public interface LongPressListener {
    void onMotionEvent(MotionEvent event);

    default void onSingleTapUp(MotionEvent event) {}
}
