package com.baidu.baidumaps.mylocation.model;

import android.view.MotionEvent;

/**
 * Posted on the event bus when the map is scrolled while a location bar is shown.
 */
public class LocationTouchEvent {
	public final MotionEvent event;

	public LocationTouchEvent(MotionEvent event) {
		this.event = event;
	}
}
