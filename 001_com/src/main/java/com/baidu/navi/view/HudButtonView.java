/*
 * Finds the HUD button in initView and shows or hides it from the onShow and onHide hooks of
 * BaseNaviView; update and release do nothing. The lookup is skipped when the parent view is null.
 */
package com.baidu.navi.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.baidu.BaiduMap.fute.R;

public class HudButtonView extends BaseNaviView {
	
	private ImageButton hudButton;

	@Override
	public void initView(Context context, View parentView) {
		if(parentView != null) {
			hudButton = (ImageButton)parentView.findViewById(R.id.nav_btn_hud);
		}
	}

	@Override
	public void update(Bundle info) {
		
	}

	@Override
	public void release() {
		
	}
	
	@Override
	protected void onShow() {
		hudButton.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onHide() {
		hudButton.setVisibility(View.GONE);
	}
	
	
}
