package com.baidu.baidumaps.poi.widget.common.pulltofresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The pull-to-refresh list of the POI result page; the list itself is the refreshable view. */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ListView getRefreshableView() {
        return this;
    }
}
