/*
 * A TextView whose background is a GradientDrawable with 4dp corners; the setters change that
 * drawable's border and fill.
 */
package com.baidu.baidumaps.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/** TextView on a rounded-corner background whose border and fill colors can be set. */
public class RoundCornerTextView extends TextView {
	private final GradientDrawable shape = new GradientDrawable();

	public RoundCornerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The density converts dp to pixels, e.g. density 2 gives an 8 pixel radius.
		shape.setCornerRadius(4 * getResources().getDisplayMetrics().density);
		setBackgroundDrawable(shape);
	}

	public void setCornerColor(int color) {
		// The border is about 1dp and at least 1 pixel: density 0.75 truncates to 0, and Math.max
		// raises it to 1.
		shape.setStroke(Math.max(1, (int) getResources().getDisplayMetrics().density), color);
		invalidate();
	}

	public void setCornerBackgroundColor(int color) {
		shape.setColor(color);
		invalidate();
	}
}
