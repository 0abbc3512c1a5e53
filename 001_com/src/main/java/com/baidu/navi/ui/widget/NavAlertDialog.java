package com.baidu.navi.ui.widget;

import android.app.AlertDialog;
import android.content.Context;

/** Alert dialog builder of the navigation screens. */
public class NavAlertDialog extends AlertDialog.Builder {
	public NavAlertDialog(Context context) {
		super(context);
	}
}
