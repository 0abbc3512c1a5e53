package com.baidu.baidumaps.mylocation.model;

import android.view.MotionEvent;

/**
 * A touch passed on from the my-location views; LocationButton treats it as a touch on the map.
 */
public class MyLocationEvent {
    public MotionEvent motionEvent;
}
