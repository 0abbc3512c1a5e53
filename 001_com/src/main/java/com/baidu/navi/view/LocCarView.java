/*
 * Binds the locate-car button, whose background image selects one of three modes; a click sends
 * that mode's fixed event string to the base-map state machine. show and hide toggle the button
 * and keep their own flag for isVisible.
 */
package com.baidu.navi.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.baidu.BaiduMap.fute.R;
import com.baidu.navi.control.BaseMapStateMachine;
import com.baidu.navi.util.Logger;

public class LocCarView extends BaseNaviView {
	private final String TAG = "LocCarView";

	private ImageButton locCarButton;
	private boolean buttonShown;

	private final int MODE_3D = 1;
	private final int MODE_2D = 2;
	private final int MODE_CENTER = 3;
	/**
	 * Starts as MODE_3D in initView and changes only through setButtonImage.
	 */
	private int mode;

	@Override
	public void initView(Context context, View container) {
		locCarButton = (ImageButton) container.findViewById(R.id.nav_btn_loc_car);
		locCarButton.setBackgroundResource(R.drawable.nav_btn_loc_3d);
		mode = MODE_3D;
		locCarButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.debug(TAG, "mLocCarImageView onClick");
				// Each mode sends its own fixed event name; an unknown mode sends nothing.
				switch (mode) {
				case MODE_3D:// 3D状态
					BaseMapStateMachine.getInstance().runBaseMapStateMachine("3D\u8f66\u5934\u5411\u4e0a\u6309\u94ae");
					break;
				case MODE_2D:// 2D定位状态
					BaseMapStateMachine.getInstance().runBaseMapStateMachine("2D\u6b63\u5317\u6309\u94ae");
					break;
				case MODE_CENTER:// 回车位状态
					BaseMapStateMachine.getInstance().runBaseMapStateMachine("\u56de\u8f66\u4f4d\u6309\u94ae");
					break;
				}
			}
		});
	}

	@Override
	public void show() {
		Logger.debug(TAG, "show");
		if (locCarButton != null) {
			locCarButton.setVisibility(View.VISIBLE);
		}
		buttonShown = true;
	}

	@Override
	public void hide() {
		Logger.debug(TAG, "hide");
		if (locCarButton != null) {
			locCarButton.setVisibility(View.GONE);
		}
		buttonShown = false;
	}

	@Override
	public void update(Bundle data) {

	}

	@Override
	public void release() {

	}

	@Override
	public boolean isVisible() {
		return buttonShown;
	}
	
	/**
	 * 设置按钮图案
	 * @param resId
	 */
	public void setButtonImage(int resId) {
		locCarButton.setBackgroundResource(resId);
		
		// Only the three known drawables change the mode. Any other resource changes the image but
		// leaves the previous mode, so clicks keep sending that mode's event.
		switch (resId) {
		case R.drawable.nav_btn_loc_3d:
			mode = MODE_3D;
			break;
		case R.drawable.nav_btn_loc_2d:
			mode = MODE_2D;
			break;
		case R.drawable.nav_btn_loc_center:
			mode = MODE_CENTER;
			break;
		}
	}

}
