/*
 * Wraps another adapter and lets RoundedCornersAdapter draw every row except position 0. That row
 * comes straight from wrappedAdapter, with the middle selector as its background.
 */
package com.baidu.baidumaps.poi.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.RoundedCornersAdapter;

public class RoundedCornerAdapterWithHeader extends RoundedCornersAdapter {

    public RoundedCornerAdapterWithHeader(Adapter wrapped) {
        super(wrapped);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (0 == position) {
            view = wrappedAdapter.getView(position, convertView, parent);
            // Set after the wrapped getView, so it replaces any background the wrapped adapter
            // gave the row.
            view.setBackgroundResource(R.drawable.common_listitem_middle_selector);
        } else {
            view = super.getView(position, convertView, parent);
        }
        return view;
    }
}
