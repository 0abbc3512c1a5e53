/*
 * ListView that leaves mostly horizontal drags to its children while still intercepting vertical
 * ones.
 */
package com.baidu.baidumaps.nearby.view;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class NearbyListView extends ListView {
	private float prevX, prevY;
	private float lastX, lastY;
	private float downX, downY;

	public NearbyListView(Context context) {
		super(context);
	}

	public NearbyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent evt) {
		switch (evt.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = evt.getX();
			downY = evt.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float offX = evt.getX() - downX;
			float offY = evt.getY() - downY;
			// Offsets are measured from the down point. With dx 80 and dy 60 the drag counts as
			// horizontal and returns false, but because dy is over 50 px the list's own intercept
			// logic still sees the event, and its answer is ignored.
			if (Math.abs(offX) > Math.abs(offY)) {
				if (Math.abs(offY) > 50) {
					super.onInterceptTouchEvent(evt);
				}
				return false;
			} 
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(evt);
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(state);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		return super.onSaveInstanceState();
	}

}
