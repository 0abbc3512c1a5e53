package com.baidu.navi.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/** An image button in a list row that remembers the position of its row. */
public class ListImageButton extends ImageButton {
    public int position;

    public ListImageButton(Context context) {
        super(context);
    }

    public ListImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
