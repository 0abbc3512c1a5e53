/*
 * Slides the layout of a bound RasterMapView in and out: from the top in portrait and from the
 * left in landscape. It mirrors the panel's visibility into NaviBundles.rasterBundle under
 * "raster_shown". bind must run before show, hide or collapse can do anything, because each
 * returns early while rasterMapView is null. Show, hide and collapse also send a message string to
 * BaseMapStateMachine so that it follows the panel. RasterListener callbacks fire only for an
 * animation started after hideNotify or collapse has set notifyListener, and the flag is cleared
 * when that animation ends.
 */
package com.baidu.navi.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.baidu.BaiduMap.fute.R;
import com.baidu.navi.NaviBundles;
import com.baidu.navi.control.BaseMapStateMachine;
import com.baidu.navi.ui.RasterMapView;
import com.baidu.navi.util.DisplayUtil;
import com.baidu.navi.util.Logger;
import com.baidu.navi.util.NaviUtil;

public class RasterView extends BaseNaviView {

    private final String tag = "RasterView";

    /**
     * Callbacks reported from the slide-out animation of hide and collapse; animationListener
     * decides which of them fires.
     */
    public interface RasterListener {
        void onShowStart();

        void onShowEnd();

        void onHideStart();

        void onHideEnd();
    }

    private Context context;
    private RasterMapView rasterMapView;
    private View rasterView;
    private View extraView;
    /**
     * True from a successful show until the next hide or collapse; isVisible returns it.
     */
    private boolean shown;
    /**
     * Set by show and collapse, cleared by hide, and read through isCollapsed.
     */
    private boolean collapsed;
    private RasterListener listener;
    /**
     * One-shot gate for listener callbacks: set by hideNotify and collapse, reset in
     * onAnimationEnd.
     */
    private boolean notifyListener = false;

    @Override
    public void initView(Context context, View rootView) {

    }

    /**
     * Stores the context and map view and takes the view to animate from getLayout. shown is reset
     * so that the next show is not skipped.
     */
    public void bind(Context context, RasterMapView rasterMapView) {
        this.context = context;
        this.rasterMapView = rasterMapView;

        rasterView = rasterMapView.getLayout();

        shown = false;
    }

    public void setListener(RasterListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }

    @Override
    public void show() {
        Logger.debug(tag, "show");

        // A second show does nothing, and so does any show before bind.
        if (shown || rasterMapView == null) {
            return;
        }

        Animation animation;
        int orientation = context.getResources().getConfiguration().orientation;
        // Only portrait resizes the panel; in landscape the existing layout height is kept.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            animation = AnimationUtils.loadAnimation(context,
                R.anim.slide_in_top);
            ViewGroup.LayoutParams p = rasterView.getLayoutParams();
            // Half of the screen height minus the status bar, e.g. 1920 - 60 = 1860 gives a
            // 930-pixel panel.
            p.height = getAvailableHeight() / 2;
            rasterView.requestLayout();
        } else {
            animation = AnimationUtils.loadAnimation(context,
                R.anim.slide_in_left);
        }

        // The animation is attached before the view becomes visible, so it plays on that change.
        // No animationListener is set here, so show raises no RasterListener callback.
        rasterView.setAnimation(animation);
        rasterView.setVisibility(View.VISIBLE);

        shown = true;
        collapsed = true;
        NaviBundles.rasterBundle.putBoolean("raster_shown", shown);

        // The show message is sent only when the current state equals none of the six state names
        // compared below. A state machine already in one of them gets no repeat message.
        String curState = BaseMapStateMachine.getInstance().getCurBaseMapViewState();
        if (!"\u653e\u5927\u56fe2D-\u5bfc\u822a\u6001".equals(curState)
                && !"\u653e\u5927\u56fe2D-\u6d4f\u89c8\u6001".equals(curState)
                && !"\u653e\u5927\u56fe3D-\u5bfc\u822a\u6001".equals(curState)
                && !"\u653e\u5927\u56fe3D-\u6d4f\u89c8\u6001".equals(curState)
                && !"\u653e\u5927\u56fe\u5168\u89c8-\u5bfc\u822a\u6001".equals(curState)
                && !"\u653e\u5927\u56fe\u5168\u89c8-\u6d4f\u89c8\u6001"
                        .equals(curState)) {
            BaseMapStateMachine.getInstance().runBaseMapStateMachine(
                "\u6536\u5230\u653e\u5927\u56fe\u663e\u793a\u6d88\u606f");
        }

    }

    @Override
    public void hide() {
        Logger.debug(tag, "hide");

        if (extraView != null) {
            extraView.setVisibility(View.GONE);
        }

        // collapsed is cleared before the early return, so hide resets it even when the panel is
        // already hidden or unbound.
        collapsed = false;
        if (!shown || rasterMapView == null) {
            return;
        }

        Animation animation;
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            animation = AnimationUtils.loadAnimation(context,
                R.anim.slide_out_top);
        } else {
            animation = AnimationUtils.loadAnimation(context,
                R.anim.slide_out_left);
        }
        // Lets a pending hideNotify or collapse deliver its start and end callbacks.
        animation.setAnimationListener(animationListener);

        rasterView.setAnimation(animation);
        rasterView.setVisibility(View.GONE);
        shown = false;
        NaviBundles.rasterBundle.putBoolean("raster_shown", shown);

        // Once past the early return, hide sends the hide message whatever the current state is.
        BaseMapStateMachine.getInstance().runBaseMapStateMachine(
            "\u6536\u5230\u653e\u5927\u56fe\u9690\u85cf\u6d88\u606f");

    }

    /**
     * Arms notifyListener first, so that the slide-out started by hide reports to the listener.
     */
    public void hideNotify() {
        notifyListener = true;
        hide();
    }

    /**
     * Forwards the bundle and its "updateprogress" flag to the map view. A null bundle or an
     * unbound view is ignored.
     */
    @Override
    public void update(Bundle bundle) {

        if (bundle != null) {
            if (null != rasterMapView) {
                boolean isUpdateProgress = bundle.getBoolean("updateprogress");
                rasterMapView.updateFromBundle(isUpdateProgress, bundle);
            }
        }
    }

    /**
     * Reads image names from "bg_name" and "arrow_name", and refreshes the map view with the
     * progress flag off only when those images load.
     */
    public void updateMapStyle(Bundle bundle) {
        if (null == bundle) {
            return;
        }

        if (null == rasterMapView) {
            return;
        }

        String bgName = bundle.getString("bg_name");
        String arrowName = bundle.getString("arrow_name");

        if (checkResources(bgName, arrowName)) {
            rasterMapView.updateFromBundle(false, bundle);
        }
    }

    /**
     * Returns the result of loadImages, or false when nothing is bound.
     */
    public boolean checkResources(String skinPath, String forbitPath) {
        if (null != rasterMapView) {
            return rasterMapView.loadImages(skinPath, forbitPath);
        }

        return false;
    }

    @Override
    public void release() {

    }

    @Override
    public boolean isVisible() {
        return shown;
    }

    /**
     * Pixel height for the portrait panel. The cast means the context given to bind must be an
     * Activity.
     */
    private int getAvailableHeight() {
        return DisplayUtil.getDisplayHeight(context)
            - NaviUtil.getStatusBarHeight((Activity) context);
    }

    /**
     * Attached only to the slide-out animations of hide and collapse. Both set shown to false
     * before the animation starts, so these callbacks take the hide branch.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            // Both callbacks need a listener and an armed notifyListener; without hideNotify or
            // collapse the animation plays silently.
            if (listener != null && notifyListener) {
                if (shown) {
                    Logger.info(tag, "onRasterShowStart");
                    listener.onShowStart();
                } else {
                    Logger.info(tag, "onRasterHideStart");
                    listener.onHideStart();
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (listener != null && notifyListener) {
                if (shown) {
                    Logger.info(tag, "onRasterShowEnd");
                    listener.onShowEnd();
                } else {
                    Logger.info(tag, "onRasterHideEnd");
                    listener.onHideEnd();
                }
                // Cleared only at the end, so the start and the end of the same animation are both
                // reported.
                notifyListener = false;
            }
        }
    };

    public boolean isCollapsed() {
        return collapsed;
    }

    /**
     * Works like hide, but it arms the listener, marks the panel collapsed and sends a different
     * state-machine message. Unlike hide, it leaves "raster_shown" in the bundle as it was and
     * does nothing while the panel is not shown.
     */
    public void collapse() {
        Logger.info("\u653e\u5927\u56fe\u6536\u7f29");
        notifyListener = true;
        if (shown) {

            if (rasterMapView != null) {
                Animation animation;
                int orientation = context.getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    animation = AnimationUtils.loadAnimation(context,
                        R.anim.slide_out_top);
                } else {
                    animation = AnimationUtils.loadAnimation(context,
                        R.anim.slide_out_left);
                }
                animation.setAnimationListener(animationListener);

                rasterView.setAnimation(animation);
                rasterView.setVisibility(View.GONE);
                shown = false;
            }
            collapsed = true;

            BaseMapStateMachine.getInstance().runBaseMapStateMachine(
                "\u70b9\u51fb\u653e\u5927\u56fe\u9690\u85cf\u6309\u94ae");
        }
    }

    /**
     * Passes the listener straight to the map view, so bind must come first.
     */
    public void setRasterListener(RasterMapView.RasterTouchListener listener) {
        rasterMapView.setTouchListener(listener);
    }

}
