/*
 * Shows the warranty layout as a screen task; tapping the title bar's left button goes back to the
 * previous screen, and the right button does nothing.
 */
package com.baidu.mapframework.common.customize.ui;

import android.os.Bundle;
import android.view.View;

import com.baidu.BaiduMap.fute.R;
import com.baidu.mapframework.app.fpstack.BaseTask;
import com.baidu.mapframework.widget.TitleBar;

public class WarrantyActivity extends BaseTask implements TitleBar.TitleBarListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.warranty);
		
	}

	@Override
	public void onLeftClick(View v) {
		goBack();
	}

	@Override
	public void onRightClick(View v) {
		
	}

}
