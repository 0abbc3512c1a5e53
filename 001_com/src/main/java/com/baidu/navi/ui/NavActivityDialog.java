/*
 * Base dialog tied to an owning Activity, opened full screen in the navigation dialog theme and
 * docked to the top. Subclasses use the helpers to read strings and resources through the owner
 * Activity instead of the dialog's own context.
 */
package com.baidu.navi.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.Window;
import android.widget.AbsoluteLayout;

import com.baidu.BaiduMap.fute.R;

/**
 * 
 * 文 件 名: NavActivityDialog.java<br>
 * <br>
 * 功能描述: 基类对话框, 适用于嵌入activity的dialog.<br>
 */

public class NavActivityDialog extends Dialog {

	/**
	 * 构造函数
	 * 
	 * @param context Activity
	 */
	public NavActivityDialog(Activity context) {
		super(context, R.style.Theme_Nav_Dialog);
		Window window = getWindow();
		// Top gravity with horizontal fill, together with FILL_PARENT on both axes, makes the
		// dialog window cover the whole screen.
		window.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
		window.setLayout(AbsoluteLayout.LayoutParams.FILL_PARENT, 
				AbsoluteLayout.LayoutParams.FILL_PARENT);
		// The owner set here is what the helper methods below rely on when they call
		// getOwnerActivity.
		setOwnerActivity(context);
	}
	
	/**
	 * 获取Activity Resources
	 * 
	 * @return 
	 */
	protected Resources getOwnerResources () {
		return getOwnerActivity().getResources();
	}

	/**
	 * 获取资源ID对应的string
	 * 
	 * @param resId 资源ID
	 * @return 
	 */
	protected String getOwnerString(int resId) {
		return getOwnerResources().getString(resId);
	}
	
	/**
	 * 获取ApplicationContext
	 * 
	 * @return 
	 */
	protected Context getOwnerContext() {
		return getOwnerActivity().getApplicationContext();
	}
	
}
