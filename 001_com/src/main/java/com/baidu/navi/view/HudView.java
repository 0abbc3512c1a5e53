/*
 * Drives a HUD widget. Clicking the HUD button calls show, which opens the widget, repaints it
 * from NaviBundles.hudBundle and enables HUD in NavEngine. update merges new data into hudBundle
 * and repaints, so hudBundle holds the latest values for the next show. The GPS-lost flag also
 * lives in hudBundle; onGpsLost and onGpsRecover set it and switch the widget between its GPS
 * status and normal display.
 */
package com.baidu.navi.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.baidu.BaiduMap.fute.R;
import com.baidu.navi.NaviBundles;
import com.baidu.navi.control.NavEngine;
import com.baidu.navi.statistics.NaviStatistics;
import com.baidu.navi.ui.widget.HUDWidget;
import com.baidu.navi.util.Logger;
import com.baidu.navi.util.NaviUtil;

public class HudView extends BaseNaviView {

    private static final String TAG = HudView.class.getSimpleName();

    private int orientation;
    private ImageButton hudButton;

    private HUDWidget hudWidget = null;

    @Override
    public void initView(Context context, View parentView) {
        int o = context.getResources().getConfiguration().orientation;
        hudButton = (ImageButton) parentView.findViewById(R.id.nav_btn_hud);

        hudButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                show();
                NaviStatistics.recordBehaviour("navi_navipage_hudview_enter");
            }
        });

        // The widget is created once and kept across initView calls; later calls reload it only
        // when the configuration orientation differs from the one recorded last.
        if (hudWidget == null) {
            hudWidget = new HUDWidget(context);
            orientation = o;
            // Turns HUD off in NavEngine and records the exit whenever the widget reports a
            // dismiss.
            hudWidget.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    NavEngine.getInstance().setHudEnabled(false);
                    NaviStatistics.recordBehaviour("navi_navipage_hudview_exit");
                }
            });
        } else {
        	if(orientation != o) {
        		hudWidget.reload();
        		orientation = o;
        	}
        }

    }

    @Override
    public void show() {
        // The guard keeps a second click while showing from repainting or enabling HUD again.
        if (!hudWidget.isShowing()) {
            hudWidget.show();
            restoreData(NaviBundles.hudBundle);
            NavEngine.getInstance().setHudEnabled(true);
        }
    }

    @Override
    public void hide() {
        if (hudWidget.isShowing()) {
            hudWidget.dismiss();
        }
    }

    @Override
    public void update(Bundle info) {
        if (info != null) {
            NaviBundles.hudBundle.putAll(info);
            restoreData(info);
        }
    }
    
    /**
     * The GPS state always comes from hudBundle, not from the passed bundle. Other fields are
     * applied only when present: the turn icon when "hud_resid" is not -1, road name and heading
     * when not null. An empty or missing distance string is built from remainBundle's "remaindist"
     * with NaviUtil.formatDistance in the ZH format.
     */
    public void restoreData(Bundle info){
    	if(info != null){
			
			boolean isGpsLost = NaviBundles.hudBundle.getBoolean("hud_gps_lost", false);

			if (isGpsLost) {
				hudWidget.showGpsStatus();
			} else {
				hudWidget.showUi();
			}
			Logger.debug(TAG, "restoreData, isGpsLost ===> " + isGpsLost);

			final int resId = info.getInt("hud_resid", -1);
			if (-1 != resId) {
				Logger.debug(TAG, "setTurnIcon ===> " + resId);
				hudWidget.setTurnIcon(resId);
			}

			String distStr = info.getString("hud_remaindist");
			if (TextUtils.isEmpty(distStr)) {
				if (NaviBundles.remainBundle.containsKey("remaindist")) {
					int dis = NaviBundles.remainBundle.getInt("remaindist");
					StringBuffer sbuffer = new StringBuffer();
					NaviUtil.formatDistance(dis,
							NaviUtil.LangEnum.ZH, sbuffer);
					if (sbuffer != null) {
						distStr = sbuffer.toString();
					}
				}
			}
			if (null != distStr) {
				Logger.debug(TAG, "setRemainDistance ===> " + distStr);
				hudWidget.setDistance(distStr);
			}

			String roadname = info.getString("hud_nextroad");
			if (null != roadname) {
				Logger.debug(TAG, "setRoadName ===> " + roadname);
				hudWidget.setRoadName(roadname);
			}

			String headAngle = info.getString("hud_head_angle");
			if (null != headAngle) {
				Logger.debug(TAG, "setDirection ===> " + headAngle);
				hudWidget.setDirection(headAngle);
			}
		}
    }

    @Override
    @Deprecated
    public void release() {
    }

    @Override
    public boolean isVisible() {
        return hudWidget.isShowing();
    }

    public void onGpsLost() {
        NaviBundles.hudBundle.putBoolean("hud_gps_lost", true);
        Logger.debug(TAG, "gpsLostSignal");
        hudWidget.showGpsStatus();
    }

    public void onGpsRecover() {
        NaviBundles.hudBundle.putBoolean("hud_gps_lost", false);
        Logger.debug(TAG, "gpsSignalRecover");
        hudWidget.showUi();
    }
}
