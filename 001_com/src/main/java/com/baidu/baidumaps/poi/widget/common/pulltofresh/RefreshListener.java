package com.baidu.baidumaps.poi.widget.common.pulltofresh;

import android.view.View;

/**
 * Listener that allows you to be notified when a refresh is requested.
 */
public interface RefreshListener<V extends View> {

	public void onRefresh(final PullToRefreshBase<V> refreshView);

	public void onRefreshFromEnd(final PullToRefreshBase<V> refreshView);
}
