/*
 * Text view that scrolls its single line endlessly.
 */
package com.baidu.navi.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/** Single-line text that keeps scrolling as if always focused. */
public class AlwaysMarqueeTextView extends TextView {
	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	/**
	 * A marquee runs only in a focused view, so always reporting focus keeps it scrolling; the
	 * repeat limit of -1 means it never stops.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
