package com.baidu.navi.ui;

import android.app.Activity;
import android.content.Intent;

/** Base of the navigation's own activities (route list, settings, voice pack). */
public class NavBaseActivity extends Activity {
	public void goBack() {
		finish();
	}

	public void launchActivity(Intent intent) {
		startActivity(intent);
	}
}
