/*
 * Declares what a pull-to-refresh container exposes over a wrapped view of type T: reading and
 * setting the pull mode and state, attaching the pull-event and refresh listeners from this
 * package, setting the pull, release and refreshing labels, and starting or completing a refresh.
 * Mode and state values are the enums in PullToRefreshEnums.
 */
package com.baidu.baidumaps.poi.widget.common.pulltofresh;

import android.view.View;
import android.view.animation.Interpolator;

/**
 * A view that supports the Pull-to-Refresh gesture and wraps a refreshable
 * view of type T.
 */
public abstract interface PullToRefreshable<T extends View> {

    public PullToRefreshEnums.PullToRefreshMode getCurrentMode();

    public boolean getFilterTouchEvents();

    public PullToRefreshEnums.PullToRefreshMode getMode();

    public T getRefreshableView();

    public boolean getShowViewWhileRefreshing();

    public PullToRefreshEnums.PullToRefreshState getState();

    public boolean isDisableScrollingWhileRefreshing();

    public boolean isPullToRefreshEnabled();

    public boolean isRefreshing();


    public void onRefreshComplete();

    public void setDisableScrollingWhileRefreshing(boolean disableScrollingWhileRefreshing);

    public void setFilterTouchEvents(boolean filterEvents);

    public void setLastUpdatedLabel(CharSequence label);

    public void setMode(PullToRefreshEnums.PullToRefreshMode mode);

    /**
     * Both listener types take the same T, so a listener receives the PullToRefreshBase that wraps
     * this view type.
     */
    public void setOnPullEventListener(PullEventListener<T> listener);

    public void setOnRefreshListener(RefreshListener<T> listener);

    public void setPullLabel(CharSequence pullLabel);

    /**
     * Each label setter has an overload that also takes a PullToRefreshMode.
     */
    public void setPullLabel(CharSequence pullLabel, PullToRefreshEnums.PullToRefreshMode mode);

    public void setRefreshing();

    public void setRefreshing(boolean doScroll);

    public void setRefreshingLabel(CharSequence refreshingLabel);

    public void setRefreshingLabel(CharSequence refreshingLabel, PullToRefreshEnums.PullToRefreshMode mode);

    public void setReleaseLabel(CharSequence releaseLabel);

    public void setReleaseLabel(CharSequence releaseLabel, PullToRefreshEnums.PullToRefreshMode mode);

    public void setScrollAnimationInterpolator(Interpolator interpolator);

    public void setShowViewWhileRefreshing(boolean showView);


}
