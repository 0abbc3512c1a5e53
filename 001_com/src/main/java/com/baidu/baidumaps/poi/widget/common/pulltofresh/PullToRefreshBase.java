/*
 * Watches each touch before the ListView gets it and measures the vertical distance from where the
 * finger went down. While the list rests at its first or last row, a move shows the header or
 * footer label with the page a release would load. A release past pullDistance calls onRefresh or
 * onRefreshFromEnd, and that label keeps its loading text until the owner calls onRefreshComplete.
 * The owner keeps curPage in step through setCurPageText, since the labels name curPage minus or
 * plus one. Every event still goes on to the ListView, so ordinary scrolling is unaffected.
 */
package com.baidu.baidumaps.poi.widget.common.pulltofresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * List that turns a pull past its top (previous page) or bottom (next page) into a refresh request,
 * as the mode allows. A label in the header/footer tells which page a release will load.
 */
public abstract class PullToRefreshBase<T extends View> extends ListView {
    private PullToRefreshEnums.PullToRefreshMode mode = PullToRefreshEnums.PullToRefreshMode.PULL_DOWN_TO_REFRESH;
    private RefreshListener<T> refreshListener;
    private float downY;
    private int curPage = 1;
    private final int pullDistance;
    private final TextView headerLabel;
    private final TextView footerLabel;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sixty density-independent pixels converted to device pixels; with density 2 a pull must
        // reach 120 px, and each label gets 30 px of padding above and below.
        pullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
        headerLabel = addLabel(context, true);
        footerLabel = addLabel(context, false);
    }

    /**
     * Wraps the label in a FrameLayout added as a non-selectable header or footer; the label
     * starts hidden, so the list looks normal until a pull.
     */
    private TextView addLabel(Context context, boolean header) {
        FrameLayout box = new FrameLayout(context);
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setPadding(0, pullDistance / 4, 0, pullDistance / 4);
        label.setVisibility(View.GONE);
        box.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        if (header) {
            addHeaderView(box, null, false);
        } else {
            addFooterView(box, null, false);
        }
        return label;
    }

    public abstract T getRefreshableView();

    public void setMode(PullToRefreshEnums.PullToRefreshMode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(RefreshListener<T> listener) {
        refreshListener = listener;
    }

    public void setCurPageText(int page) {
        curPage = page;
    }

    public void onRefreshComplete() {
        headerLabel.setVisibility(View.GONE);
        footerLabel.setVisibility(View.GONE);
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    private boolean atBottom() {
        // getCount includes the header and footer boxes, so the last position is the footer box
        // itself.
        return getLastVisiblePosition() == getCount() - 1
                && (getChildCount() == 0 || getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom());
    }

    private void showLabel(TextView label, boolean show, float pulled, int page) {
        if (!show) {
            label.setVisibility(View.GONE);
            return;
        }
        // With pullDistance 120 and curPage 3, a downward pull of 80 px shows the keep-dragging
        // text for page 2; at 120 px or more it shows the release text.
        label.setText((pulled >= pullDistance ? "松开加载第" : "继续拖动加载第") + page + "页");
        label.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Computed for every action; on ACTION_DOWN it still uses the previous downY, but that
        // value is not read there.
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                showLabel(headerLabel, dy > 0 && mode.isPullDownEnabled() && atTop(), dy, curPage - 1);
                showLabel(footerLabel, dy < 0 && mode.isPullUpEnabled() && atBottom(), -dy, curPage + 1);
                break;
            case MotionEvent.ACTION_UP:
                // The header check runs first; a started refresh breaks out here, so its label
                // stays visible with the loading text.
                if (refreshListener != null && dy >= pullDistance && mode.isPullDownEnabled() && atTop()) {
                    headerLabel.setText("正在加载第" + (curPage - 1) + "页");
                    refreshListener.onRefresh(this);
                    break;
                } else if (refreshListener != null && -dy >= pullDistance && mode.isPullUpEnabled() && atBottom()) {
                    footerLabel.setText("正在加载第" + (curPage + 1) + "页");
                    refreshListener.onRefreshFromEnd(this);
                    break;
                }
                // fall through: no refresh, hide the labels
            case MotionEvent.ACTION_CANCEL:
                // Reached on cancel, or on release when no refresh started.
                headerLabel.setVisibility(View.GONE);
                footerLabel.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
