/*
 * Controls the route-start panel: a title strip and an info strip shown or hidden together, a
 * distance-and-time text filled by update, and a start button whose label says start or return.
 * initView binds the views and hides the panel. Callers attach one click listener to both buttons
 * through setButtonListener, so the listener must tell them apart by view.
 */
package com.baidu.navi.view;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.navi.util.Logger;

public class NaviStartView extends BaseNaviView {
    private final String TAG = NaviStartView.class.getSimpleName();
	private LinearLayout titleLayout;
	private Button startButton;
	private TextView infoText;
	private LinearLayout infoLayout;
	private Button nodeListButton;
	/**
	 * show and hide act only when this flag differs from the requested state.
	 */
	private boolean panelShown = false;

	@Override
	public void initView(Context context, View container) {
		Logger.trace(TAG, "initView");
		titleLayout = (LinearLayout) container.findViewById(R.id.nav_node_title_layout);
		startButton = (Button) container.findViewById(R.id.btn_start_navi);
		infoLayout = (LinearLayout) container.findViewById(R.id.nav_info_linear_layout);
		infoText = (TextView) container.findViewById(R.id.nav_tv_info);
		nodeListButton = (Button) container.findViewById(R.id.btn_node_list);
		hide();

		// Both touch listeners return true, which consumes touches so they do not reach views
		// beneath the panel.
		titleLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});
		infoText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	@Override
	public void show() {
		if (!panelShown) {
			titleLayout.setVisibility(View.VISIBLE);
			infoLayout.setVisibility(View.VISIBLE);
			panelShown = true;
		}
	}

	@Override
	public void hide() {
		if (panelShown) {
			titleLayout.setVisibility(View.INVISIBLE);
			infoLayout.setVisibility(View.INVISIBLE);
			panelShown = false;
		}
	}

	@Override
	public void update(Bundle data) {
		// data must not be null; a missing key gives null text.
		String info = data.getString("distanceandtime");
		infoText.setText(info);
	}

	@Override
	public void release() {

	}
	
	@Override
	public boolean isVisible() {
		return panelShown;
	}
	
	public void setStartButtonText(boolean needStartNav) {
		if (needStartNav) {
			startButton.setText(R.string.nav_start_navi);
			Logger.debug(TAG, "设置导航切换按钮文案:开始导航");
		} else {
			startButton.setText(R.string.nav_return_to_navi);
			Logger.debug(TAG, "设置导航切换按钮文案:返回导航");
		}
	}
	
	/**
	 * Any button not found in the container is skipped.
	 */
	public void setButtonListener(View.OnClickListener listener) {
		if (startButton != null) {
			startButton.setOnClickListener(listener);
		}
		if (nodeListButton != null) {
			nodeListButton.setOnClickListener(listener);
		}
	}
	
	
}
