/*
 * Drives one button with two roles. When the locate mode is 2 and demo controls are not skipped,
 * it acts as a play/pause control for simulated navigation, tracking demoState and writing the
 * chosen state into the shared NaviBundles.bundle. Otherwise it toggles panel 5 of the guide
 * manager as the more menu. show picks the background that matches the current role and state, and
 * update syncs the image from a DemoGuideState value. initView must run before the other methods,
 * which use moreButton.
 */
package com.baidu.navi.view;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.baidu.BaiduMap.fute.R;
import com.baidu.navi.NaviBundles;
import com.baidu.navi.NaviFlags;
import com.baidu.navi.NaviSession;
import com.baidu.navi.control.NaviGuideManager;
import com.baidu.navi.statistics.NaviStatistics;
import com.baidu.navi.util.Logger;

import java.util.List;

public class MoreButtonView extends BaseNaviView{
    private final String TAG = "MoreButtonView";
    
    /**
     * 根据模拟导航状态设置相应的按钮状态
     */
    private static final int DEMO_STATE_PLAYING = 1;
    private static final int DEMO_STATE_PAUSED = 2;
    
    private boolean buttonShown;
    private ImageButton moreButton;
    /**
     * Starts as playing; toggleDemoPlayback flips it, and update sets it to paused when given
     * state 2.
     */
    private int demoState = DEMO_STATE_PLAYING;

    @Override
    public void initView(Context context, View container) {
        moreButton = (ImageButton) container.findViewById(R.id.nav_btn_more);
        // Hidden until show is called; buttonShown tracks this for isVisible.
        hide();
        moreButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // 定位模式 2：模拟导航
                if (NaviSession.getInstance().getNavLocateMode() == 2
                		&& !NaviFlags.skipDemoControls) {
                    Logger.info(TAG, "PAUSE Demo Navigation");
                    toggleDemoPlayback();
                } else {
                    Logger.info(TAG, "moreView show");
                    toggleMoreMenu();
                	NaviStatistics.recordBehaviour("navi_navipage_morebutton_click");
                }
            }
        });
		// Every touch asks the guide manager to refresh its panels; returning false lets the click
		// still be delivered.
		moreButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			    NaviGuideManager.getInstance().refreshPanelsForMode();
				return false;
			}
		});  
    }

    @Override
    public void update(Bundle data) {
        // data is read only in demo mode. A missing DemoGuideState reads as 0, which takes the
        // not-paused branch.
        if (NaviSession.getInstance().getNavLocateMode() == 2
        		&& !NaviFlags.skipDemoControls) {
            int state = data.getInt("DemoGuideState");
            if (state == 2) {
            	moreButton.setBackgroundResource(R.drawable.nav_btn_demo_guide_play);
            	demoState = DEMO_STATE_PAUSED;
            } else {
                if (demoState == DEMO_STATE_PLAYING) {
                	moreButton.setBackgroundResource(R.drawable.nav_btn_demo_guide_pause);
                	demoState = DEMO_STATE_PLAYING;
                }
            }
        }
    }

    @Override
    public void release() {

    }

    /**
     * 切换播放状态
     */
    private void toggleDemoPlayback() {
        // The shared bundle is cleared and refilled with the new state: 2 when demoState becomes
        // paused and 1 when it becomes playing, the same values update reads.
        if (demoState == DEMO_STATE_PLAYING) {
        	NaviStatistics.recordBehaviour("navi_demopage_pause");
            NaviSession.getInstance().resumeNavi();
            moreButton.setBackgroundResource(R.drawable.nav_btn_demo_guide_play);
            demoState = DEMO_STATE_PAUSED;

            NaviBundles.bundle.clear();
            NaviBundles.bundle.putInt("DemoGuideState", 2);

        } else if (demoState == DEMO_STATE_PAUSED) {
        	NaviStatistics.recordBehaviour("navi_demopage_resume");
            NaviSession.getInstance().pauseNavi();
            moreButton.setBackgroundResource(R.drawable.nav_btn_demo_guide_pause);
            demoState = DEMO_STATE_PLAYING;

            NaviBundles.bundle.clear();
            NaviBundles.bundle.putInt("DemoGuideState", 1);
         }
    }

    /**
     * 切换更多菜单显示
     */
    private void toggleMoreMenu() {
        // Panel 5 is looked up on each call. Opening it also clears POI bubbles, schedules the
        // menu to hide and hides the map toolbar.
        if (NaviGuideManager.getInstance().getPanelById(5)
                .isVisible()) {
            NaviGuideManager.getInstance().getPanelById(5).hide();
        } else {
            NaviGuideManager.getInstance().getPanelById(5)
                    .show();
            NaviGuideManager.getInstance().showPoiBubbles((List) null, false);
            NaviGuideManager.getInstance().scheduleHideMore();
            NaviGuideManager.getInstance().hideMapToolbar();
        }
    }

    @Override
    public void show() {
        Logger.debug(TAG, "show");
        // With no button bound, show leaves buttonShown unchanged.
        if (moreButton != null) {
            if (NaviSession.getInstance().getNavLocateMode() == 2
            		&& !NaviFlags.skipDemoControls) {
                if (demoState == DEMO_STATE_PLAYING) {
                    moreButton.setBackgroundResource(R.drawable.nav_btn_demo_guide_pause);
                } else if (demoState == DEMO_STATE_PAUSED) {
                    moreButton.setBackgroundResource(R.drawable.nav_btn_demo_guide_play);
                }
            } else {
                moreButton.setBackgroundResource(R.drawable.nav_btn_more);
            }
            moreButton.setVisibility(View.VISIBLE);
            buttonShown = true;
        }
    }

    /**
     * hide needs initView to have bound the button first.
     */
    @Override
    public void hide() {
        moreButton.setVisibility(View.INVISIBLE);
        buttonShown = false;
    }
    
    @Override
    public boolean isVisible() {
        return buttonShown;
    }
    
    /**
     * 更多菜单按钮是否可用
     * @param enabled
     */
    public void setMoreEnabled(boolean enabled) {
        moreButton.setEnabled(enabled);
    }
}
