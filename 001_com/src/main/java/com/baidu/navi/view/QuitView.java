/*
 * Binds the quit button, lets callers attach its click listener, and shows or hides it through the
 * base show/hide hooks, using INVISIBLE so it keeps its space.
 */
package com.baidu.navi.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.baidu.BaiduMap.fute.R;

public class QuitView extends BaseNaviView {
	private ImageButton quitButton;

	@Override
	public void initView(Context context, View container) {
		// A null container leaves the button unbound. setQuitListener then does nothing, but show
		// and hide still need the button.
		if (container != null) {
			quitButton = (ImageButton) container.findViewById(R.id.nav_btn_quit);
		}
	}

	@Override
	public void update(Bundle data) {
	}

	@Override
	public void release() {

	}

	public void setQuitListener(View.OnClickListener listener) {
		if (quitButton != null) {
			quitButton.setOnClickListener(listener);
		}
	}


	@Override
	protected void onShow() {
		quitButton.setVisibility(View.VISIBLE);
		super.onShow();
	}

	@Override
	protected void onHide() {
        quitButton.setVisibility(View.INVISIBLE);
        super.onHide();
	}

	
}
