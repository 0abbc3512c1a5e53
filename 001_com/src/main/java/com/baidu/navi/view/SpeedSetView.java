/*
 * Drives a speed button that cycles either a speed level sent to NavEngine or, in locate mode 3,
 * the location track interval. A click acts only in locate mode 2 with
 * NaviFlags.speedSwitchBlocked false, or in mode 3, and then asks NaviGuideManager to refresh its
 * panels. speedLevel is the shared state: switchSpeed advances it and stores it in
 * NaviBundles.speedBundle under "SpeedSetLevel", and update reads that key back to restore the
 * icon and level. The button starts hidden with the normal icon until show is called.
 */
package com.baidu.navi.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.baidu.BaiduMap.fute.R;
import com.baidu.navi.NaviBundles;
import com.baidu.navi.NaviFlags;
import com.baidu.navi.NaviSession;
import com.baidu.navi.control.NavEngine;
import com.baidu.navi.control.NaviGuideManager;
import com.baidu.navi.location.NavLocationService;
import com.baidu.navi.statistics.NaviStatistics;
import com.baidu.navi.util.Logger;

public class SpeedSetView extends BaseNaviView {
    private final String tag = "SpeedSetView";

    private static final int LEVEL_NORMAL = 1;
    private static final int LEVEL_MIDDLE = 2;
    private static final int LEVEL_HIGH = 3;

    private boolean shown;
    ImageButton speedButton;
    /**
     * Starts at normal; the values 1 to 3 select the normal, middle and high icons.
     */
    private int speedLevel = LEVEL_NORMAL;

    @Override
    public void initView(Context context, View rootView) {
        Logger.info(tag, "INIT");
        speedButton = (ImageButton) rootView.findViewById(R.id.btn_speed_change);
        speedButton.setVisibility(View.GONE);

        speedButton.setImageResource(R.drawable.nav_btn_speed_normal);

        speedButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ((NaviSession.getInstance().getNavLocateMode() == 2
                        && !NaviFlags.speedSwitchBlocked)
                        || 3 == NaviSession.getInstance().getNavLocateMode()) {
                    switchSpeed();

                    NaviGuideManager.getInstance().refreshPanelsForMode();
                }
            }
        });
    }

    @Override
    public void show() {
        speedButton.setVisibility(View.VISIBLE);
        shown = true;
    }

    @Override
    public void hide() {
        speedButton.setVisibility(View.GONE);
        shown = false;
    }

    @Override
    public void update(Bundle bundle) {
        // Restores the level and icon from "SpeedSetLevel". Any other value, including the 0 that
        // getInt returns for a missing key, leaves both unchanged. bundle must not be null.
        int level = bundle.getInt("SpeedSetLevel");
        switch (level) {
            case LEVEL_NORMAL:
                speedButton.setImageResource(R.drawable.nav_btn_speed_normal);
                speedLevel = LEVEL_NORMAL;
                break;
            case LEVEL_MIDDLE:
                speedButton.setImageResource(R.drawable.nav_btn_speed_middle);
                speedLevel = LEVEL_MIDDLE;
                break;
            case LEVEL_HIGH:
                speedButton.setImageResource(R.drawable.nav_btn_speed_high);
                speedLevel = LEVEL_HIGH;
                break;
            default:
                break;
        }
    }

    @Override
    public void release() {

    }

    @Override
    public boolean isVisible() {
        return shown;
    }

    /**
     * In mode 3 only the track interval changes, and speedBundle is not written.
     */
    private void switchSpeed() {
        //改变启动定位速度模块
        if (3 == NaviSession.getInstance().getNavLocateMode()) {
            switchInterval();
        } else {

            // Each press moves up one level and wraps from high back to normal. The engine call
            // gets +10, +10 and then -20, so a full cycle of three presses adds up to 0.
            switch (speedLevel) {
                case LEVEL_NORMAL:
                    NavEngine.getInstance().naviControlProc(
                            266600452, 10, 0);
                    speedButton.setImageResource(R.drawable.nav_btn_speed_middle);
                    speedLevel = LEVEL_MIDDLE;
                    NaviStatistics.recordBehaviour("navi_demopage_speed_x2");
                    break;
                case LEVEL_MIDDLE:
                    NavEngine.getInstance().naviControlProc(
                            266600452, 10, 0);
                    speedButton.setImageResource(R.drawable.nav_btn_speed_high);
                    speedLevel = LEVEL_HIGH;
                    NaviStatistics.recordBehaviour("navi_demopage_speed_x3");
                    break;
                case LEVEL_HIGH:
                    NavEngine.getInstance().naviControlProc(
                            266600452, -20, 0);
                    speedButton.setImageResource(R.drawable.nav_btn_speed_normal);
                    speedLevel = LEVEL_NORMAL;
                    NaviStatistics.recordBehaviour("navi_demopage_speed_x1");
                    break;
                default:
                    break;
            }
            // Clearing first leaves the level as the only entry in speedBundle.
            NaviBundles.speedBundle.clear();
            NaviBundles.speedBundle.putInt("SpeedSetLevel", speedLevel);
        }
    }

    /**
     * Cycles the interval 800 to 500 to 300 and back to 800 ms, shows the new value in the road
     * name and picks the matching icon: 800 normal, 500 middle, 300 high. Any other current
     * interval is left as it is, and the press changes nothing.
     */
    private void switchInterval() {
        switch (NavLocationService.getInstance().getTrackInterval()) {
            case 300:
                NavLocationService.getInstance().setTrackInterval(800);
                speedButton.setImageResource(R.drawable.nav_btn_speed_normal);
                NaviGuideManager.getInstance().setRoadName("(800ms)");
                break;
            case 500:
                NavLocationService.getInstance().setTrackInterval(300);
                speedButton.setImageResource(R.drawable.nav_btn_speed_high);
                NaviGuideManager.getInstance().setRoadName("(300ms)");
                break;
            case 800:
                NavLocationService.getInstance().setTrackInterval(500);
                speedButton.setImageResource(R.drawable.nav_btn_speed_middle);
                NaviGuideManager.getInstance().setRoadName("(500ms)");
                break;
            default:
                break;
        }
    }
}
