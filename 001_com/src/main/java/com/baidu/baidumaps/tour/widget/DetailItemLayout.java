/*
 * Sets three child groups of the shared item layout for the item's place in a list. bindViews
 * finds one header unit and two bottom units, and each show hook then sets all three, so an item
 * moved to a new position is left in a complete state.
 */
package com.baidu.baidumaps.tour.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.baidu.BaiduMap.fute.R;

public class DetailItemLayout extends AbstractItemLayout {

    /**
     * These have no initializers because bindViews assigns them during the base constructor; an
     * initializer would run afterwards and set them back to null.
     */
    private ViewGroup headerUnit1;
    private ViewGroup bottomUnit1;
    private ViewGroup bottomUnit2;

    public DetailItemLayout(Context context) {
        super(context);
    }

    public DetailItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void bindViews() {
        headerUnit1 = (ViewGroup) headerView.findViewById(R.id.header_unit_1);
        bottomUnit1 = (ViewGroup) bottomView.findViewById(R.id.bottom_unit_1);
        bottomUnit2 = (ViewGroup) bottomView.findViewById(R.id.bottom_unit_2);
    }

    @Override
    protected void showHeader() {
        // The first item shows the header unit with the first bottom unit.
        headerUnit1.setVisibility(VISIBLE);
        bottomUnit1.setVisibility(VISIBLE);
        bottomUnit2.setVisibility(GONE);
    }

    @Override
    protected void showBottom() {
        // The last item shows only the second bottom unit.
        headerUnit1.setVisibility(GONE);
        bottomUnit1.setVisibility(GONE);
        bottomUnit2.setVisibility(VISIBLE);
    }

    @Override
    protected void showMiddle() {
        // A middle item shows only the first bottom unit.
        headerUnit1.setVisibility(GONE);
        bottomUnit1.setVisibility(VISIBLE);
        bottomUnit2.setVisibility(GONE);
    }
}
