/*
 * Inflates one shared item layout into a RelativeLayout and lets subclasses show or hide parts of
 * it by the item's place in a list. Each constructor calls initViews, which inflates the layout
 * into this view, finds the header, bottom and content groups, then calls bindViews. Subclasses
 * can therefore find their own children before setItemPosition calls the matching show hook.
 */
package com.baidu.baidumaps.tour.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.BaiduMap.fute.R;

public abstract class AbstractItemLayout extends RelativeLayout {

    protected ViewGroup headerView;
    protected ViewGroup bottomView;
    protected ViewGroup contentView;

    protected ItemPositionType positionType;

    public AbstractItemLayout(Context context) {
        super(context);
        initViews();
    }

    public AbstractItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AbstractItemLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Switching on a null argument throws NullPointerException.
     */
    public final void setItemPosition(ItemPositionType itemPositionType) {
        switch (itemPositionType) {
        case HEADER:
            showHeader();
            break;
        case MIDDLE:
            showMiddle();
            break;
        case BOTTOM:
            showBottom();
            break;
        }

    }

    /**
     * bindViews runs inside the base constructor, before subclass field initializers run, so a
     * field a subclass assigns there must not also have an initializer, or the initializer resets
     * it.
     */
    private final void initViews() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.fragment_tour_recommend_item, this);
        headerView = (ViewGroup) findViewById(R.id.header);
        bottomView = (ViewGroup) findViewById(R.id.bottom);
        contentView = (ViewGroup) findViewById(R.id.content);
        bindViews();
    }

    /**
     * The default hooks do nothing, so a subclass overrides only the positions it changes.
     */
    protected void showHeader() {
    }

    protected void showBottom() {
    }

    protected void showMiddle() {
    }

    protected abstract void bindViews();

    public enum ItemPositionType {
        HEADER, MIDDLE, BOTTOM
    }
}
