package com.baidu.navi.ui.widget;

import android.content.Context;

/** Same builder under the name the list dialogs use. */
public class NavAlertDialogBuilder extends NavAlertDialog {
	public NavAlertDialogBuilder(Context context) {
		super(context);
	}
}
