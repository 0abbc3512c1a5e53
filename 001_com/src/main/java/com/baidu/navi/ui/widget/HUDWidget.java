/*
 * Full-screen dialog that wraps a HUDView and a touch menu, and forwards the data setters to the
 * HUDView. Tapping the HUD toggles the menu with enter and exit animations, and taps that land
 * during an animation are ignored. Showing the menu, showing the dialog or toggling mirror mode
 * sends a message to AutoHideHandler, which restarts a 5-second timer that hides the menu. The
 * mirror switch flips the HUDView, saves the choice in the "map_pref" preferences and swaps its
 * own label.
 */
package com.baidu.navi.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.navi.statistics.NaviStatistics;

import java.lang.ref.WeakReference;

/**
 * Full screen widget to draw data for Head up display. The mirror setting
 * is stored in the "HUDMirrorKey" preference.
 */
public class HUDWidget extends Dialog {
    private static final String MIRROR_KEY = "HUDMirrorKey";

    private TextView mirrorSwitch;
    private HUDView hudView;

    private View menuView;
    private AutoHideHandler handler;
    private Animation.AnimationListener animationListener;
    /**
     * Set by the listener that both menu animations share. The HUD touch handler reads it so a new
     * animation never starts mid-way.
     */
    private boolean animating;

    public HUDWidget(Context context) {
        super(context, android.R.style.Theme_Light);
        // The handler is created after initViews. That order is fine because the listeners use it
        // only when a touch arrives.
        handler = null;
        mirrorSwitch = null;
        animating = false;

        // Must precede setContentView, which initViews calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initViews();
        handler = new AutoHideHandler(this);

        animationListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }
        };

        // Restores the saved mirror state. initViews must have run first because setMirror touches
        // hudView and mirrorSwitch.
        setMirror(context.getSharedPreferences("map_pref", Context.MODE_PRIVATE).getBoolean(MIRROR_KEY, false));
    }

    /**
     * Holds the dialog weakly so pending messages do not keep it alive. Any message removes the
     * pending hide and posts a new one 5000 ms later, so repeated interactions push the hide back.
     * It uses the looper of the thread that constructed it.
     */
    private static class AutoHideHandler extends Handler {
        private WeakReference<HUDWidget> widgetRef;

        private final Runnable hideRunnable = new Runnable() {

            @Override
            public void run() {
                // The dialog may have been collected before the delay ran out.
                HUDWidget widget = widgetRef.get();
                if (widget != null) {
                    widget.hideMenu();
                }
            }
        };

        public AutoHideHandler(HUDWidget widget) {
            super();
            widgetRef = new WeakReference<HUDWidget>(widget);
        }

        @Override
        public void handleMessage(Message msg) {
            HUDWidget widget = widgetRef.get();
            if (widget != null) {
                removeCallbacks(hideRunnable);
                postDelayed(hideRunnable, 5000);
            }
        }
    }

    /**
     * Sets the content view, looks up the views and wires the touch listeners; reload calls it
     * again to rebuild them.
     */
    private void initViews() {
        setContentView(R.layout.nav_hud_widget);
        hudView = (HUDView) findViewById(R.id.hud_widget_main);
        menuView = findViewById(R.id.hud_widget_menu);
        mirrorSwitch = (TextView) menuView.findViewById(R.id.nav_hud_switch_mirror);
        mirrorSwitch.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumed = false;
                // Mirror toggles only on ACTION_DOWN; other actions are not consumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    boolean mirror = !hudView.isMirrored();
                    NaviStatistics.getInstance().recordHudMirror(mirror);
                    setMirror(mirror);
                    hudView.invalidate();
                    // Restarts the auto-hide timer so the menu stays up for 5 seconds after this
                    // tap.
                    handler.sendEmptyMessage(0);
                    consumed = true;
                }
                return consumed;
            }
        });
        hudView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumed = false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A tap during an animation is still consumed below, but it changes nothing.
                    if (!animating) {
                        if (menuView.getVisibility() == View.VISIBLE) {
                            hideMenu();
                        } else {
                            showMenu();
                            handler.sendEmptyMessage(0);
                        }
                    }
                    consumed = true;
                }
                return consumed;
            }
        });
        menuView.findViewById(R.id.nav_hud_back).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumed = false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    HUDWidget.this.dismiss();
                    consumed = true;
                }
                return consumed;
            }
        });
    }

    private void showMenu() {
        Animation showAni = AnimationUtils.loadAnimation(getContext(), R.anim.nav_hud_popup_enter);
        showAni.setAnimationListener(animationListener);
        // The animation is attached before the visibility change so the change is animated, and
        // the shared listener tracks its start and end.
        menuView.setAnimation(showAni);
        menuView.setVisibility(View.VISIBLE);
    }

    private void hideMenu() {
        Animation hideAni = AnimationUtils.loadAnimation(getContext(), R.anim.nav_hud_popup_exit);
        hideAni.setAnimationListener(animationListener);
        menuView.setAnimation(hideAni);
        // INVISIBLE keeps the menu's space in the layout while it is hidden.
        menuView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void show() {
        // Only show while the owning activity is not finishing
        ContextWrapper wrapper = (ContextWrapper) getContext();
        // Given a theme, Dialog wraps the constructor's context, so the base context is the one
        // passed in, and it must be an Activity for this cast. When shown, the auto-hide timer
        // starts.
        Activity activity = (Activity) wrapper.getBaseContext();
        if (!activity.isFinishing()) {
            super.show();
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * commit writes the preference synchronously on each call. The label shows the mode a tap
     * would switch to. Redrawing is left to the caller, as the switch's touch handler does.
     */
    public void setMirror(boolean isMirror) {
        getContext().getSharedPreferences("map_pref", Context.MODE_PRIVATE)
            .edit().putBoolean(MIRROR_KEY, isMirror).commit();
        hudView.setMirrored(isMirror);
        if (isMirror) {
            mirrorSwitch.setText(R.string.nav_hud_normal);
        } else {
            mirrorSwitch.setText(R.string.nav_hud_mirror);
        }
    }

    /**
     * Rebuilt views start unmirrored, so the stored mirror state is applied again after initViews.
     */
    public void reload() {
        initViews();
        setMirror(getContext().getSharedPreferences("map_pref", Context.MODE_PRIVATE).getBoolean(MIRROR_KEY, false));
    }

    public void setDirection(String direction) {
        hudView.setDirection(direction);
    }

    public void setDistance(String distance) {
        hudView.setHeadMiles(distance);
    }

    public void setRoadName(String name) {
        hudView.setRoadName(name);
    }

    public void setTurnIcon(int resourceId) {
        hudView.setTurnIcon(resourceId);
    }

    public void showGpsStatus() {
        hudView.showGpsStatus();
    }

    public void showUi() {
        hudView.showUi();
    }
}
