/*
 * Adds zoom-in and zoom-out buttons to a navigation map view. Each click reads the current map
 * zoom level from NaviMapManager and writes back the level plus or minus one. It then applies that
 * level to BaseMapStateMachine, refreshes the guide panels and records a statistic keyed by the
 * locate mode. The buttons' enabled states are set separately: update reads optional flags from a
 * Bundle, and setZoomLevel and setZoomLevelForced build that Bundle from a cached level. initView
 * must run first, because the buttons stay null until it looks them up.
 */
package com.baidu.navi.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.baidu.BaiduMap.fute.R;
import com.baidu.navi.NaviSession;
import com.baidu.navi.control.BaseMapStateMachine;
import com.baidu.navi.control.NaviGuideManager;
import com.baidu.navi.control.NaviMapManager;
import com.baidu.navi.statistics.NaviStatistics;
import com.baidu.navi.util.Logger;

/**
 * 地图放大缩小view
 */
public class ZoomButtonView extends BaseNaviView {
    private static final String TAG = "ZoomButtonView";

    /**
     * Both buttons are assigned only in initView; setVisible null-checks them, but update and the
     * click wiring use them directly.
     */
    private ImageButton zoomUpButton;
    private ImageButton zoomDownButton;

    /**
     * Holds the value last passed to setVisible and is what isVisible reports; it starts false.
     */
    private boolean visible;
    /**
     * Last level given to setZoomLevel or setZoomLevelForced, starting at 0, so a first call with
     * 0 through setZoomLevel changes nothing.
     */
    private int zoomLevel;

    public ZoomButtonView() {
    }

    @Override
    public void initView(Context context, View v) {
        zoomUpButton = (ImageButton)v.findViewById(R.id.btn_zoom_up);
        zoomDownButton = (ImageButton)v.findViewById(R.id.btn_zoom_down);
        zoomUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 地图放大
                int level = NaviMapManager.getInstance().getZoomLevel();
                // The pre-increment sends the new value to both the manager and the state machine,
                // for example 12 becomes 13; no clamping happens here, since the 3 and 19 limits
                // only drive the enabled flags.
                NaviMapManager.getInstance().setZoomLevel(++level);
                BaseMapStateMachine.getInstance().applyZoomLevel(level);
                NaviGuideManager.getInstance().refreshPanelsForMode();
                int naviType = NaviSession.getInstance().getNavLocateMode();
                NaviStatistics.getInstance().recordZoomIn(naviType);
                // The state machine is rerun only when the view mode equals 1.
                if (BaseMapStateMachine.getInstance().getViewMode() == 1) {
                    BaseMapStateMachine.getInstance().runBaseMapStateMachine("放大缩小按钮点击");
                }
            }
        });

        zoomDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 地图缩小
                int level = NaviMapManager.getInstance().getZoomLevel();
                // Mirrors zoom-in: the pre-decrement sends, for example, 12 down to 11 for both
                // the manager and the state machine.
                NaviMapManager.getInstance().setZoomLevel(--level);
                BaseMapStateMachine.getInstance().applyZoomLevel(level);
                NaviGuideManager.getInstance().refreshPanelsForMode();
                int naviType = NaviSession.getInstance().getNavLocateMode();
                NaviStatistics.getInstance().recordZoomOut(naviType);
                if (BaseMapStateMachine.getInstance().getViewMode() == 1) {
                    BaseMapStateMachine.getInstance().runBaseMapStateMachine("放大缩小按钮点击");
                }
            }
        });

    }

    @Override
    public void release() {

    }

    @Override
    public void update(Bundle param) {
        // Each key is optional, so a Bundle carrying only one flag leaves the other button
        // unchanged.
        if (param.containsKey("zoomdownenable")) {
            boolean zoomDownEnable = param
                    .getBoolean("zoomdownenable");
            zoomDownButton.setEnabled(zoomDownEnable);
            // The pressed state is cleared every time the enabled state is set.
            zoomDownButton.setPressed(false);
        }

        // This key string must match exactly the one written by the setZoomLevel methods.
        if (param.containsKey("zoomupnable")) {
            boolean zoomUpEnable = param
                    .getBoolean("zoomupnable");
            zoomUpButton.setEnabled(zoomUpEnable);
            zoomUpButton.setPressed(false);
        }

    }

    @Override
    public void show() {
        Logger.log(TAG, "show");
        setVisible(true);
    }

    @Override
    public void hide() {
        Logger.log(TAG, "hide");
        setVisible(false);
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    /**
     * INVISIBLE hides the buttons but keeps their layout space; the flag is stored even when the
     * buttons are still null.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            if (zoomUpButton != null) {
                zoomUpButton.setVisibility(View.VISIBLE);
            }
            if (zoomDownButton != null) {
                zoomDownButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (zoomUpButton != null) {
                zoomUpButton.setVisibility(View.INVISIBLE);
            }
            if (zoomDownButton != null) {
                zoomDownButton.setVisibility(View.INVISIBLE);
            }
        }
        this.visible = visible;
    }

    /**
     * 根据缩放级别更新放大缩小按钮的可用状态，级别未变化时不更新
     */
    public void setZoomLevel(int zoomLevel) {
        // Calling with 12 twice builds and applies the Bundle only once.
        if (this.zoomLevel != zoomLevel) {
            this.zoomLevel = zoomLevel;
            Bundle param = new Bundle();
            // Trace: 3 disables zoom-out and enables zoom-in, 19 disables zoom-in, and 10 enables
            // both.
            if (zoomLevel <= 3) {
                param.putBoolean("zoomdownenable",
                                 false);
                param.putBoolean("zoomupnable", true);
            } else if (zoomLevel >= 19) {
                param.putBoolean("zoomdownenable",
                                 true);
                param.putBoolean("zoomupnable",
                                 false);
            } else {
                param.putBoolean("zoomdownenable",
                                 true);
                param.putBoolean("zoomupnable", true);
            }
            update(param);
        }
    }

    /**
     * 根据缩放级别更新按钮可用状态，forceRefresh为true时级别未变化也更新
     */
    public void setZoomLevelForced(int zoomLevel, boolean forceRefresh) {
        // forceRefresh reapplies the flags even when the cached level already matches.
        if (this.zoomLevel != zoomLevel || forceRefresh) {
            this.zoomLevel = zoomLevel;
            Bundle param = new Bundle();
            if (zoomLevel <= 3) {
                param.putBoolean("zoomdownenable",
                                 false);
                param.putBoolean("zoomupnable", true);
            } else if (zoomLevel >= 19) {
                param.putBoolean("zoomdownenable",
                                 true);
                param.putBoolean("zoomupnable",
                                 false);
            } else {
                param.putBoolean("zoomdownenable",
                                 true);
                param.putBoolean("zoomupnable", true);
            }
            update(param);
        }
    }

}
