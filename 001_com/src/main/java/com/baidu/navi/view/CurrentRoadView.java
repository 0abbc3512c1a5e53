/*
 * Shows the current road name in a panel and, on touch, switches a GPS track mode. update merges
 * the incoming bundle into NaviBundles.roadBundle and displays its "curroadname" value. isVisible
 * returns a flag set by show and hide rather than reading the view. Touches on the road name first
 * ask NaviGuideManager to refresh its panels, then handleTouch decides whether to flip tracking.
 */
package com.baidu.navi.view;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.navi.NaviSession;
import com.baidu.navi.control.NaviGuideManager;
import com.baidu.navi.location.NavLocationService;
import com.baidu.navi.util.Logger;
import com.baidu.navi.NaviBundles;

public class CurrentRoadView extends BaseNaviView {
    private static final String TAG = "CurRoadBarView";

    private TextView roadNameView;
    private TextView gpsTrackTipView;
    private View roadPanel;

    private boolean isShown;

    @Override
    public void initView(Context context, View parentView) {
        roadPanel = parentView.findViewById(R.id.road_panel);
        roadNameView = (TextView) parentView.findViewById(R.id.tv_cur_road);
        gpsTrackTipView = (TextView)parentView.findViewById(R.id.gps_track_tip);

        roadNameView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        // Returning false leaves the event unconsumed, so the view's own click handling still gets
        // it.
        roadNameView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                NaviGuideManager.getInstance().refreshPanelsForMode();
                handleTouch(event);
                return false;
            }
        });

    }

    /**
     * Acts only on finger-up while the session's locate mode is 3. If tracking was on, it is
     * turned off, panel 17 is shown and the tip shows the track interval, such as "(1000ms)"; if
     * it was off, it is turned on, panel 17 is hidden and a fixed tip is shown.
     */
    private void handleTouch(MotionEvent event) {
        if(3 == NaviSession.getInstance().getNavLocateMode() 
        		&& event.getAction() == MotionEvent.ACTION_UP)
        {
        	gpsTrackTipView.setVisibility(View.VISIBLE);
        	boolean enable = NavLocationService.getInstance().isTrackEnabled();
        	Logger.debug(TAG, "onClick, mIsTimeInternalUsed"+enable);
        	if(enable)// close it               
        	{
        		NavLocationService.getInstance().setTrackFlag(false);
            	NaviGuideManager.getInstance().getPanelById(17).show();
            	gpsTrackTipView.setText("(" + NavLocationService.getInstance().getTrackInterval() + "ms)");
        	}
        	else
        	{
        		NavLocationService.getInstance().setTrackFlag(true);
        		NaviGuideManager.getInstance().getPanelById(17).hide();
        		gpsTrackTipView.setText("(文件时间)");
        	}
        	
        }

    }

    @Override
    public void show() {
        Logger.debug(TAG, "show");
        roadPanel.setVisibility(View.VISIBLE);
        isShown = true;
    }

    @Override
    public void hide() {
        Logger.debug(TAG, "hide");
        roadPanel.setVisibility(View.GONE);
        isShown = false;
    }

    @Override
    public void update(Bundle info) {
        // A null bundle is ignored; otherwise all keys are merged into the shared road bundle
        // before the name is shown.
        if (null != info) {
            NaviBundles.roadBundle.putAll(info);
            roadNameView.setText(info.getString("curroadname"));
        }
    }

    @Override
    public void release() {

    }

    public void reset() {

    }

    @Override
    public boolean isVisible() {
    	
        return isShown;
    }
    
    public void setGpsTrackTip(String tip)
    {
    	gpsTrackTipView.setText(tip);
    }
    
}
