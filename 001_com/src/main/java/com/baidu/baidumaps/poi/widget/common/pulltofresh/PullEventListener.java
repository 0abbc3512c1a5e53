package com.baidu.baidumaps.poi.widget.common.pulltofresh;

import android.view.View;

/**
 * Listener that is notified about pull events of a {@link PullToRefreshBase}.
 */
public interface PullEventListener<V extends View> {

    /**
     * Called on a pull event.
     * 
     * @param refreshView
     *            - the view being pulled
     * @param state
     *            - current state of the view
     * @param direction
     *            - mode of the pull
     */
    public void onPullEvent(PullToRefreshBase<V> refreshView, PullToRefreshEnums.PullToRefreshState state,
            final PullToRefreshEnums.PullToRefreshMode direction);

}
