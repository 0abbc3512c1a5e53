/*
 * Horizontal scroll view that passes each scroll position change to one optional listener and
 * reports its combined left and right padding.
 */
package com.baidu.components.street.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/** The scrolling row of SSHorizontalList; reports every scroll to its listener. */
public class SSHorizontalScrollView extends HorizontalScrollView {

    public interface ScrollListener {
        void onScroll();
    }

    private ScrollListener scrollListener;

    public SSHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    /** Left plus right padding. */
    public int getTotalPadding() {
        return getPaddingLeft() + getPaddingRight();
    }

    /**
     * Runs the base scroll handling first, then notifies the listener without the offsets; with no
     * listener set, only the base view reacts.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScroll();
        }
    }
}
