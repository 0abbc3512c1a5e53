/*
 * Wraps any Adapter and passes data, ids, view types, enabled state and observers through to it.
 * Only getView changes: each row the wrapped adapter returns gets a background drawable chosen by
 * whether it is the only, first, middle or last row, and its padding is kept.
 */
package com.baidu.baidumaps.common;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.baidu.BaiduMap.fute.R;

public class RoundedCornersAdapter extends BaseAdapter {

    /**
     * Must not be null; every method reads it without a check.
     */
    protected Adapter wrappedAdapter;

    public RoundedCornersAdapter(Adapter adapter) {
        super();
        wrappedAdapter = adapter;
    }

    @Override
    public int getCount() {
        return wrappedAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrappedAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrappedAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return wrappedAdapter.hasStableIds();
    }

    /**
     * Observers go to the wrapped adapter, so its own change notifications reach the list
     * directly.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        wrappedAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        wrappedAdapter.unregisterDataSetObserver(observer);
    }

    /**
     * Forwarded only when the wrapped adapter is a BaseAdapter; for any other adapter the call
     * does nothing.
     */
    @Override
    public void notifyDataSetChanged() {
        if (wrappedAdapter instanceof BaseAdapter) {
            ((BaseAdapter) wrappedAdapter).notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetInvalidated() {
        if (wrappedAdapter instanceof BaseAdapter) {
            ((BaseAdapter) wrappedAdapter).notifyDataSetInvalidated();
        } else {
            super.notifyDataSetChanged();
        }
    }

    /**
     * A plain Adapter has no enabled-state methods, so the BaseAdapter defaults, which report
     * every row enabled, stand in.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return wrappedAdapter instanceof ListAdapter
                ? ((ListAdapter) wrappedAdapter).areAllItemsEnabled()
                : super.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return wrappedAdapter instanceof ListAdapter
                ? ((ListAdapter) wrappedAdapter).isEnabled(position)
                : super.isEnabled(position);
    }

    @Override
    public int getItemViewType(int position) {
        return wrappedAdapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return wrappedAdapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return wrappedAdapter.isEmpty();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = wrappedAdapter.getView(position, convertView, parent);

        // A null view is returned unchanged.
        if (v != null) {
            int l = v.getPaddingLeft();
            int t = v.getPaddingTop();
            int r = v.getPaddingRight();
            int b = v.getPaddingBottom();
            // Example with three rows: position 0 gets the top selector, 1 the middle and 2 the
            // bottom. With one row, the single-line selector is used instead of the top one.
            if (getCount() == 1) {
                v.setBackgroundResource(R.drawable.common_listitem_singleline_selector);
            } else if (position == 0) {
                v.setBackgroundResource(R.drawable.common_listitem_top_selector);
            } else if (position < getCount() - 1) {
                v.setBackgroundResource(R.drawable.common_listitem_middle_selector);
            } else {
                v.setBackgroundResource(R.drawable.common_listitem_bottom_selector);
            }
            // setting the background resets the padding, so restore it
            v.setPadding(l, t, r, b);
        }

        return v;
    }

}
