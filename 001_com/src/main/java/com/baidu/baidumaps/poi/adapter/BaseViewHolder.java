/*
 * Base for list-row holders: inflate loads a layout, tags the root view with the holder so the
 * holder can be fetched back from that view, and then lets the subclass look up its child views
 * through bindViews.
 */
package com.baidu.baidumaps.poi.adapter;

import android.view.LayoutInflater;
import android.view.View;

abstract class BaseViewHolder {
    /**
     * Set by each subclass constructor to name the row kind it renders.
     */
    ViewType viewType;
    View view;
    abstract View createView(LayoutInflater inflater);
    abstract void bindViews(View view);
    /**
     * Owning adapter, assigned by subclasses; it supplies shared state and click listeners.
     */
    PoiListAdapter adapter;

    public View inflate(LayoutInflater inflater, int layoutId) {
        // The layout is inflated with no parent, so it is not attached to any container here.
        view = inflater.inflate(layoutId, null);
        view.setTag(this);
        bindViews(view);
        return view;
    }

    enum ViewType {DiscountView, GrouponView, PlaceView, HotelView, NonPlaceView, BusLineView}
}
