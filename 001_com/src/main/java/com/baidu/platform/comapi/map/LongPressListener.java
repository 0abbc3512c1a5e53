package com.baidu.platform.comapi.map;

import android.view.MotionEvent;

/** 地图长按 */
public interface LongPressListener {
    void onMotionEvent(MotionEvent event);
}
